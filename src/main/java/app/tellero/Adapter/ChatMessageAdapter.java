/*
 * Shows a RecyclerView list of chat conversations, one row per MessageModel. Each row carries the
 * friendly name, the last message time, and either the last message or a connected notice. The
 * adapter reads the list passed to its constructor directly, so that list's size drives
 * getItemCount. Row taps report the bound position to the listener set with
 * setOnItemClickListener.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Model.MessageModel;
import app.tellero.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MyViewHolder> {

    /**
     * Set by the screen that shows this adapter; each adapter keeps its own.
     */
    private ClickListener clickListener;
    private ArrayList<MessageModel> conversations;
    /**
     * One false entry per conversation, filled only at construction. Rows added to conversations
     * later get no entry.
     */
    private ArrayList<Boolean> messageFlag = new ArrayList<>();
    Context context;

    public ChatMessageAdapter(Context context, ArrayList<MessageModel> conversations) {
        // Keeps the caller's list object rather than a copy, so later changes to it show once the
        // adapter is notified.
        this.conversations = conversations;
        this.context = context;

        for (int i = 0; i < conversations.size(); i++) {
            messageFlag.add(false);
        }
    }

    @Override
    public ChatMessageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // parameters.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_chatmessage, parent, false);
        return new ChatMessageAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChatMessageAdapter.MyViewHolder holder, final int position) {
        MessageModel conversation = conversations.get(position);

        holder.customer_name_chatmessage.setText(conversation.getFriendlyName());
        // An empty time clears the date that a recycled row may still show.
        if (!conversation.getLasttime().equalsIgnoreCase("")) {
            holder.customer_date.setText(conversation.getLasttime());
        } else {
            holder.customer_date.setText("");
        }

        // An empty count, or a count of zero or below, shows the connected notice and clears the
        // date set above. A count such as "3" shows the last message. A non-empty count must be a
        // decimal integer for Integer.parseInt.
        if(!conversation.getMessageCount().equalsIgnoreCase("")) {
            if (Integer.parseInt(conversation.getMessageCount()) > 0) {
                holder.customer_lastMessage.setText(conversation.getLastmessage());
            } else {
                holder.customer_lastMessage.setText("You are now connected");
                holder.customer_date.setText("");
            }
        } else {
            holder.customer_lastMessage.setText("You are now connected");
            holder.customer_date.setText("");
        }

        // The listener captures the position at bind time, so it reports that index even if rows
        // shift later without a rebind.
        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(position);
            }
        });
    }

    public void setOnItemClickListener(ChatMessageAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }


    /**
     * Holds the row's views, found once at creation so that binding does not search the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView user_profilepic_chatmessage;
        TextView customer_name_chatmessage, customer_date, customer_lastMessage;
        LinearLayout llMain;

        MyViewHolder(View view) {
            super(view);
            user_profilepic_chatmessage = view.findViewById(R.id.user_profilepic_chatmessage);
            customer_name_chatmessage = view.findViewById(R.id.customer_name_chatmessage);
            customer_lastMessage = view.findViewById(R.id.customer_lastMessage);
            customer_date = view.findViewById(R.id.customer_date);
            llMain = view.findViewById(R.id.llMain);
        }
    }

    public interface ClickListener {
        /**
         * Receives the tapped row's index in the conversations list.
         */
        void onItemClick(int position);
    }
}
