package biz.obralin.toonrunner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.runner.catrun.aventuregame.R;

/**
 * The views of one objective row, kept as the row's tag.
 */
public class ObjectiveViewAdapter$ObjectiveViewDataHolder {
    final TextView description;
    final TextView label;
    public final ImageView statusIcon;

    ObjectiveViewAdapter$ObjectiveViewDataHolder(View row) {
        description = (TextView) row.findViewById(R.id.objective_description);
        label = (TextView) row.findViewById(R.id.objective_label);
        statusIcon = (ImageView) row.findViewById(R.id.objective_status_icon);
    }
}
