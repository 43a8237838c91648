package apps.ignisamerica.batterysaver.view.control;

import android.content.Context;
import android.widget.TextView;

import apps.ignisamerica.batterysaver.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Marker of the battery history graph: shows the battery level (%) of the touched entry, centred
 * above the point. The layout must hold a TextView text_marker_level.
 */
public class GraphMarkerView extends MarkerView {
    private final TextView levelTextView;

    public GraphMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        levelTextView = (TextView) findViewById(R.id.text_marker_level);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        levelTextView.setText(getContext().getString(R.string.per_unit, (int) e.getVal()));
    }

    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        return -getHeight();
    }
}
