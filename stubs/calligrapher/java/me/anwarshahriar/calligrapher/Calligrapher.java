// Stand-in for the Calligrapher library (me.anwarshahriar.calligrapher), which no registry here
// serves: it loads a font from the app's assets and sets it on the TextViews of an activity.
package me.anwarshahriar.calligrapher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Calligrapher {

    private final Context context;

    public Calligrapher(Context context) {
        this.context = context;
    }

    /**
     * Sets the asset font on the activity's view tree: every TextView in it when recursive,
     * otherwise only the root's direct children.
     */
    public void setFont(Activity activity, String assetPath, boolean recursive) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        View root = activity.getWindow().getDecorView();
        if (recursive) {
            apply(root, typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    ((TextView) group.getChildAt(i)).setTypeface(typeface);
                }
            }
        }
    }

    private static void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }
}
