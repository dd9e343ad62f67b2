/*
 * Binds a list of NotificationModel entries to list rows. A row is inflated from the given layout
 * only when no recycled view is offered; otherwise the ViewHolder kept in the row's tag is reused.
 * Each row shows the referral text in a colour taken from the model, the body, and a title and
 * type pair whose source depends on the job status. The row count comes from the list passed to
 * the constructor, and both getItem and getItemId return the position rather than the model.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tellero.Model.NotificationModel;
import app.tellero.R;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter {

    /**
     * The list handed to the constructor, assigned as is; getCount and getView read entries from
     * it by position.
     */
    ArrayList<NotificationModel> list;
    int resourceID;
    Context mContext;
    public NotificationAdapter(Context context, int resource, ArrayList<NotificationModel> objects) {
        super(context, resource, objects);
        this.mContext=context;
        resourceID=resource;
        list=objects;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the NotificationModel, so callers that
        // need the model must index the list themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters declared on the row's root are not
            // resolved against a parent.
            view=layoutInflater.inflate(resourceID,null);

            holder=new ViewHolder();

            holder.main_layout_child_notification=(FrameLayout)view.findViewById(R.id.main_layout_child_notification);
            holder.job_title_child_notification=(TextView)view.findViewById(R.id.job_title_child_notification);
            holder.job_type_child_notification=(TextView)view.findViewById(R.id.job_type_child_notification);
            holder.job_body_child_notification=(TextView)view.findViewById(R.id.job_body_child_notification);
            holder.notification_date_time=(TextView)view.findViewById(R.id.notification_date_time);
            holder.view_btn_child_notification=(TextView)view.findViewById(R.id.view_btn_child_notification);
            holder.textaccpt_btn_child_notification=(TextView)view.findViewById(R.id.textaccpt_btn_child_notification);
            holder.llMain=view.findViewById(R.id.llMain);
            holder.txtRefer=view.findViewById(R.id.txtRefer);
            // The holder stored as the tag is what the else branch gets back when this row is
            // recycled, so the findViewById lookups run once per inflated row.
            view.setTag(holder);
        }
        else {
            holder=(ViewHolder)view.getTag();
        }

        // Visibility is set on every bind, so a recycled row shows the referral text whatever
        // state its previous item left.
        holder.txtRefer.setVisibility(View.VISIBLE);
        holder.txtRefer.setText(list.get(i).getReferred_text());
        // Without a value the row gets the layout's grey, not the previous row's referral colour;
        // Color.parseColor throws on a malformed string.
        if(list.get(i).getReferred_color()!=null && !list.get(i).getReferred_color().equalsIgnoreCase(""))
            holder.txtRefer.setTextColor(Color.parseColor(list.get(i).getReferred_color()));
        else
            holder.txtRefer.setTextColor(Color.parseColor("#585858"));

        holder.job_body_child_notification.setText(list.get(i).getBody());
        // A status of "requested" in any letter case shows the fixed title "Job Created" with the
        // sub status as type; every other status shows the model's own title and type.
        // getJob_status must not return null, because equalsIgnoreCase is called on its result.
        if(list.get(i).getJob_status().equalsIgnoreCase("requested")){
            holder.job_title_child_notification.setText("Job Created");
            holder.job_type_child_notification.setText(list.get(i).getJob_sub_status());
        } else{
            holder.job_title_child_notification.setText(list.get(i).getTitle());
            holder.job_type_child_notification.setText(list.get(i).getType());
        }

        return view;

    }
    public class ViewHolder {

        FrameLayout main_layout_child_notification;
        TextView job_title_child_notification;
        TextView job_type_child_notification;
        TextView job_body_child_notification;
        TextView view_btn_child_notification;
        TextView notification_date_time;
        TextView textaccpt_btn_child_notification;
        LinearLayout llMain;
        TextView txtRefer;
    }
}
