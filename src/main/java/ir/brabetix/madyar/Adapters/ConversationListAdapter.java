/*
 * Lists conversations, one row per Message, with the contact's name, the sending date and a
 * preview of the message. onBindViewHolder fills each row and sets a tap handler. The handler
 * writes the sender's ID and name into the static MessageActivity.contact and then starts
 * ChatActivity with no extras. The chosen conversation is therefore passed only through that
 * shared field. The message list is static, so the adapter constructed last supplies it to every
 * instance.
 */
package ir.brabetix.madyar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.Activities.ChatActivity;
import ir.brabetix.madyar.Activities.MessageActivity;
import ir.brabetix.madyar.Entities.Message;
import ir.brabetix.madyar.R;

import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolderMsg> {

    private static List<Message> messages;
    static Context ctx;

    public ConversationListAdapter( List<Message> messages, Context context) {
        this.messages = messages;
        this.ctx = context;
    }

    @Override
    public ViewHolderMsg onCreateViewHolder( ViewGroup parent , int viewType ) {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_conversation , parent , false );
        return new ViewHolderMsg( view );
    }

    @Override
    public void onBindViewHolder( ViewHolderMsg holder , int position ) {
        final Message message = messages.get(position);
        // Messages starting with "~" are images: show an icon instead of the text
        if (message.getMessage().startsWith("~")) {
            holder.context_tv.setText("");
            holder.context_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.image_outline, 0, 0, 0);
        } else {
            // Both branches set the drawable explicitly, so a recycled row never keeps the image
            // icon or the text from an earlier binding.
            holder.context_tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            holder.context_tv.setText(message.getMessage());
        }
        holder.contact_tv.setText( message.getFullName() );
        holder.date_tv.setText( message.getSendingDate() );

        holder.conversation_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The contact has to be filled before startActivity, because this shared field is
                // the only route by which the chosen conversation reaches ChatActivity. The ID
                // comes from getFromCurrentUserID.
                MessageActivity.contact.setID(message.getFromCurrentUserID());
                MessageActivity.contact.setFullName(message.getFullName());
                Intent sendMessageIntent = new Intent(v.getContext(), ChatActivity.class);
                v.getContext().startActivity(sendMessageIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null by catching the NullPointerException from size().
        try{
            return messages.size();
        }catch (NullPointerException e){
            return 0;
        }

    }

    public class ViewHolderMsg extends RecyclerView.ViewHolder {

        public TextView contact_tv;
        public TextView context_tv;
        public TextView date_tv;
        public RelativeLayout conversation_lay;

        /**
         * Looks up the row's views once for each inflated layout.
         */
        public ViewHolderMsg( View view ) {
            super(view);
            contact_tv = view.findViewById( R.id.conversation_contactName_tv_id );
            context_tv = view.findViewById( R.id.conversation_context_tv_id );
            date_tv = view.findViewById( R.id.conversation_date_tv_id );
            conversation_lay = view.findViewById( R.id.conversation_lay_id );
        }
    }
}
