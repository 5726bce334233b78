package com.dalviren.eot.interfaces;

/**
 * This specifies the contract between the presenter and the view.
 */
public interface BasePresenter {

    /**
     * Takes no arguments, so whatever the presenter needs must be in place before start is called.
     */
    void start();
}
