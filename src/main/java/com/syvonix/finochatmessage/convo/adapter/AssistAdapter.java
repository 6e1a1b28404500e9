/*
 * Shows the assist items of one conversation message as a list of text rows and reports taps on
 * them. bindMessage must be called to fill the list: it keeps the message, copies the items out of
 * its assist layout and refreshes the whole list. A tap on a row goes through onItemClick, which
 * hands the bound message and the tapped item to the listener set with setListener.
 */
package com.syvonix.finochatmessage.convo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.model.convo.assist.AssistItem;
import com.syvonix.finochatmessage.model.convo.assist.AssistLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage;

import java.util.ArrayList;
import java.util.List;

public class AssistAdapter extends RecyclerView.Adapter<AssistAdapter.AssistViewHolder> {
    private List<AssistItem> items = new ArrayList<>();
    private LayoutInflater inflater;

    private ConvoMessage message;
    private AssistClickListener listener;


    public AssistAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }

    private void onItemClick(AssistItem item, View view) {
        // With no listener set, a tap is ignored.
        if(null != listener){
            listener.onAssistClick(message, item);
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public AssistAdapter setListener(AssistClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public AssistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_convo_assist, parent, false);
        return new AssistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssistViewHolder holder, int position) {
        AssistItem item = items.get(position);
        holder.textView.setText(item.title);
        // The lambda captures the item at this position; a later rebind of the holder replaces the
        // listener with one for the new item.
        holder.itemView.setOnClickListener(view -> onItemClick(item, view));
    }

    public void bindMessage(ConvoMessage message){
        this.message = message;
        // The message's layout must be an AssistLayout, or this cast throws.
        AssistLayout layout = (AssistLayout) message.layout;
        List<AssistItem> itemList = layout.params.items;
        // A null or empty list leaves the current items shown and sends no notification, although
        // the message above has already been replaced.
        if(null != itemList && !itemList.isEmpty()){
            items.clear();
            items.addAll(layout.params.items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AssistViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        AssistViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.convo_assist_text);
        }
    }

    public interface AssistClickListener{
        void onAssistClick(ConvoMessage message, AssistItem item);
    }
}
