package com.dalviren.eot.interfaces;

/**
 * This specifies the contract between the presenter and the calling view.
 */
public interface BaseView<T> {

    /**
     * T fixes which presenter a view accepts; for example, AuthContract.View accepts only an
     * AuthContract.Presenter.
     */
    void setPresenter(T presenter);
}
