/*
 * Shows a list of Absence records, one row per record, and lets the user write a reply to each
 * one. onCreateViewHolder inflates the item layout into a ViewHolderAbsence. onBindViewHolder
 * fills that holder from the record at its position and attaches a tap handler that opens a dialog
 * with an editable field. Saving calls the static sendRes, which posts the reply through the
 * Madyar API and on success writes it back into the same list entry. The list and the context sit
 * in static fields, so the adapter constructed last supplies them to every instance and to
 * sendRes.
 */
package ir.brabetix.madyar.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.brabetix.madyar.Activities.StartActivity;
import ir.brabetix.madyar.Base.Destroyable;
import ir.brabetix.madyar.Entities.Absence;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import java.util.List;

import okhttp3.ResponseBody;

public class AbsenceRecyclerAdapter extends RecyclerView.Adapter<AbsenceRecyclerAdapter.ViewHolderAbsence> {

    /**
     * Static, so each new adapter replaces the list seen by all instances; sendRes reads it again
     * when the reply request succeeds.
     */
    private static List<Absence> absences;
    /**
     * Used for colors, dialogs and toasts. sendRes casts it to Destroyable, so the context passed
     * in must implement that interface or the cast throws ClassCastException.
     */
    static Context ctx;

    public AbsenceRecyclerAdapter( List<Absence> absences , Context context ) {
        this.absences = absences;
        this.ctx = context;
    }

    @Override
    public ViewHolderAbsence onCreateViewHolder( ViewGroup parent , int viewType ) {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_absence_recycler , parent , false );
        return new ViewHolderAbsence( view );
    }

    @Override
    public void onBindViewHolder( final ViewHolderAbsence holder , final int position ) {
        final Absence absence = absences.get( position );
        // A value of 1 marks an absence with the accent tint and 0 a late arrival with the alert
        // tint. Any other value leaves the title and the tint as the recycled holder last had
        // them.
        if (absence.getLateOrAbsence() == 1) {
            holder.title.setText(R.string.absence);
            holder.icon_iv.setColorFilter(ContextCompat.getColor(ctx, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        }else if(absence.getLateOrAbsence() == 0) {
            holder.title.setText(R.string.delay);
            holder.icon_iv.setColorFilter(ContextCompat.getColor(ctx, R.color.alert), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        holder.date_tv.setText( absence.getDate() );
        holder.teacherName_tv.setText( absence.getName() );

        // The description box is shown only for non-null, non-empty text. Both null and "" hide
        // it, so a recycled row does not show the text left from an earlier record.
        if( absence.getDescription() == null ) {
            holder.description_lay.setVisibility( View.GONE );
        } else if( absence.getDescription().length() > 0 ) {
            holder.description_tv.setText( absence.getDescription() );
            holder.description_lay.setVisibility( View.VISIBLE );
        } else {
            holder.description_lay.setVisibility( View.GONE );
        }

        holder.reply_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View v ) {
                // A new dialog is built on each tap, and its input starts with the saved response
                // so the user edits the reply instead of retyping it.
                AlertDialog.Builder sendResBuilder = new AlertDialog.Builder( ctx , R.style.MyDialogTheme );
                sendResBuilder.setMessage( R.string.response );

                final EditText input = new EditText( ctx );
                sendResBuilder.setView( input );
                input.setText( absence.getResponse() );

                // Puts the cursor after the existing reply; this is skipped when no reply has been
                // saved yet.
                if (absence.getResponse() != null) {
                    input.setSelection(absence.getResponse().length());
                }

                input.setTextColor( Color.parseColor( "#424242" ) );

                sendResBuilder.setPositiveButton( ctx.getString(R.string.save) , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog , int which ) {
                        // The ID is read from the list at the bound position, not from the
                        // captured record. The text is trimmed only for the request, while the
                        // untrimmed text is what sendRes stores locally.
                        sendRes( absences.get(position).getID() , StartActivity.USER.getUserID() , input.getText().toString(), position);
                    }
                } );

                // The close button adds no action of its own; AlertDialog dismisses the dialog on
                // any button press.
                sendResBuilder.setNegativeButton( ctx.getString(R.string.closee) , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog , int which ) {
                    }
                } );

                sendResBuilder.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null by catching the NullPointerException that size() throws.
        try{
            return absences.size();
        }catch (NullPointerException e){
            return 0;
        }

    }

    /**
     * The API call takes the user ID first and the record ID second. On success the text is
     * written into the list entry at position and a toast is shown. Failures are left to
     * APICallback. The row is not rebound, but the next dialog opened for that row starts with the
     * new reply.
     */
    public static void sendRes( int ID , int userID , final String responseTxt , final int position ) {
        APIHelper.getMadyarApi().sendRes( userID , ID , responseTxt.trim() )
                .enqueue( new APICallback<ResponseBody, Destroyable>( (Destroyable)ctx ) {
                    @Override
                    public void onSuccessfulResponse( ResponseBody responseBody ) {
                        absences.get( position ).setResponse( responseTxt );
                        Toast.makeText( ctx.getApplicationContext() , ctx.getString(R.string.saved) , Toast.LENGTH_SHORT ).show();
                    }
                } );

    }

    /**
     * Finds the item's views once for each inflated row, so binding does no lookups.
     */
    public class ViewHolderAbsence extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView description_tv;
        public TextView date_tv;
        public LinearLayout reply_lay;
        public LinearLayout description_lay;
        public LinearLayout absenceItem_lay_id;
        public TextView teacherName_tv;
        public ImageView icon_iv;

        public ViewHolderAbsence ( View view ) {
            super( view );
            title = view.findViewById( R.id.absenceTitle_tv_id );
            date_tv = view.findViewById( R.id.absenceDate_item_tv_id );
            description_tv = view.findViewById( R.id.absenceDes_item_tv_id );
            icon_iv = view.findViewById( R.id.absence_ic_id );
            description_lay = view.findViewById( R.id.description_lay_id );
            absenceItem_lay_id = view.findViewById( R.id.absenceItem_lay_id );
            reply_lay = view.findViewById( R.id.reply_lay_id );
            teacherName_tv = view.findViewById( R.id.teacherName_tv_id );
        }

    }
}
