/*
 * Shows a list of ForumMessage objects in a RecyclerView, filling each row's four text views with
 * username, message, caller name and a shortened timestamp. getItemViewType reports 1 for every
 * position, so onCreateViewHolder builds ForumViewHolder rows and onBindViewHolder takes its
 * case-1 branch. The constructor stores the caller's list by reference, so the count and each bind
 * read that same list. The nested ItemClickTouchListener is attached to a RecyclerView on its own
 * and turns taps and long presses on rows into ItemClickListener calls with the row's adapter
 * position.
 */
package com.lanvemex.withoutsavingnumber.whatsapp.whatsappwithoutsavingnumber;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
   /**
    * getItemCount and onBindViewHolder both index straight into this list, so the positions
    * RecyclerView asks for must stay within its current size.
    */
   private final List<ForumMessage> messages;


    public ForumAdapter(Context context, List<ForumMessage> messages) {
        this.context = context;
        this.messages = messages;

    }

    /**
     * Watches touches on a RecyclerView without consuming them: each event goes through a
     * GestureDetector, a completed single tap becomes onItemClick, and a long press becomes
     * onItemLongClick.
     */
    public static class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {
        private ItemClickListener listener;
        private GestureDetector gestureDetector;

        public ItemClickTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Returning true here makes gestureDetector.onTouchEvent report the finished tap,
                // which onInterceptTouchEvent uses as its signal to fire a click.
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override public void onLongPress(MotionEvent e) {
                    // The long-press callback gets only the event, so the row is found again from
                    // its coordinates; a press over empty space finds null and is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        // The second argument is the child's position in the adapter.
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){
        }

        /**
         * Every event is fed to the detector, but a click fires only when it returns true at the
         * end of a single tap. Returning false means the RecyclerView never takes over the
         * gesture, so scrolling and the rows' own touch handling go on as usual.
         */
        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, view.getChildAdapterPosition(child));
            }
            return false;
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     *  Set the size of the RecyclerView
     *
     *  @return int size of the RecyclerView
     */
    @Override
    public int getItemCount(){
        // An empty list gives zero rows, so onBindViewHolder is never called.
        return messages.size();
    }


    /**
     * Every item is rendered with the forum layout.
     */
    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Since getItemViewType always returns 1, the else branch is the one taken; both branches
        // inflate the same row layout.
        if (viewType != 1) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_layout_forum, parent, false);
            viewHolder = new PlainViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_layout_forum, parent, false);
           viewHolder = new ForumViewHolder(view);
        }


        return viewHolder;
    }
    public class ForumViewHolder extends RecyclerView.ViewHolder {

        TextView usernameText ;
        TextView messageText ;
        TextView timeText;
        TextView callerNameText;
        ForumViewHolder(View inflate) {
            super(inflate);

            usernameText = itemView.findViewById(R.id.usernameforum);
            messageText = itemView.findViewById(R.id.msgforum);
            timeText = itemView.findViewById(R.id.timeforum);
            callerNameText=itemView.findViewById(R.id.callernameforum);

        }
    }

    public class PlainViewHolder extends RecyclerView.ViewHolder {

        PlainViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only type 1 binds data; any other type falls to the empty default and the holder is left
        // as it is.
        switch (getItemViewType(position)) {

            default: {
            }

            break;
            case 1: {
                ForumMessage message = messages.get(position);
                // This cast holds because onCreateViewHolder makes a ForumViewHolder for type 1.
                ForumViewHolder forumViewHolder = (ForumViewHolder) holder;

                forumViewHolder.usernameText.setText(message.getUsername());
                forumViewHolder.messageText.setText(message.getMessage());
                forumViewHolder.callerNameText.setText(message.getCallerName());
                // keep only the date and time part of Date.toString()
                 String time=String.valueOf(message.getTime()).substring(0,19);
                forumViewHolder.timeText.setText(time);
            }
            break;

        }


    }
}
