/*
 * Binds ObjectiveViewData items into the objective_row layout and reuses recycled rows through a
 * view holder stored as the row's tag. A completed objective gets the big check icon. The holder's
 * statusIcon is public, so code outside the adapter can reach it.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretec.runner.catrun.aventuregame.R;

/**
 * Rows of the results objectives. A met goal shows the check; the failed run's reveal sets the
 * status icon of the others.
 */
public class ObjectiveViewAdapter extends ArrayAdapter<ObjectiveViewData> {
    public ObjectiveViewAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default one.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.objective_row, parent, false);
            // The holder is created only with a fresh row, so the findViewById lookups run once
            // per row view rather than on every bind.
            convertView.setTag(new ObjectiveViewDataHolder(convertView));
        }
        ObjectiveViewDataHolder holder = (ObjectiveViewDataHolder) convertView.getTag();
        ObjectiveViewData data = getItem(position);
        holder.description.setText(data.description);
        holder.label.setText(data.label);
        if (data.completed) {
            holder.statusIcon.setImageResource(R.drawable.check_big);
        }
        return convertView;
    }

    /**
     * The views of one objective row, kept as the row's tag.
     */
    public static class ObjectiveViewDataHolder {
        final TextView description;
        final TextView label;
        public final ImageView statusIcon;

        ObjectiveViewDataHolder(View row) {
            description = row.findViewById(R.id.objective_description);
            label = row.findViewById(R.id.objective_label);
            statusIcon = row.findViewById(R.id.objective_status_icon);
        }
    }
}
