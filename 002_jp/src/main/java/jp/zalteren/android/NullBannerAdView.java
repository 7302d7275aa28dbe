package jp.zalteren.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Placeholder banner view that only shows a label with the {@link ZalterenView} class name.
 */
public class NullBannerAdView extends AbstractViewContainer {

    public NullBannerAdView(final Context context) {
        super(context);
        // Runs from the constructor, so a subclass override of setupView or the label factory runs
        // before that subclass's fields are set.
        setupView();
    }

    /**
     * Protected so subclasses can replace the label. The text is ZalterenView's simple name at 20
     * sp.
     */
    protected TextView createLayoutEditorLabelTextView() {
        TextView textView = new TextView(getContext());
        textView.setText(ZalterenView.class.getSimpleName());
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    protected void setupView() {
        setBackgroundColor(ViewSettings.defaultBackgroundColor());
        final TextView label = createLayoutEditorLabelTextView();
        // The label fills the whole view, so its gravity centers the text in the banner area.
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(label, lparams);
    }

}
