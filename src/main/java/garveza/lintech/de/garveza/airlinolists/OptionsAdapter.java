/*
 * Shows a fixed array of option strings in a RecyclerView, one text row per entry with an info
 * icon beside it. Taps on the text and on the icon go to two separate listeners that a caller
 * registers through the setters. Each listener receives the row's adapter position and the tapped
 * view.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    private String[] option_array;


    OnImageClickListener onImageClickListener;
    OnTextClickListener onTextClickListener;
    OptionsAdapter(Context c, String[] options){
        mContext = c;
        inflater = LayoutInflater.from(mContext);
        option_array = options;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the layout_ attributes on the row's root are not applied
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.list_options_layout , null);
        OptionHolder holder = new OptionHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String name = option_array[position];
        ((OptionHolder)holder).optiontext.setText(name);
    }

    @Override
    public int getItemCount() {
        return option_array.length;
    }

    //implement a Listener on ViewHolder click
    private class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView optiontext;
        ImageView optionImageview;
        public OptionHolder(View itemView) {
            super(itemView);

            optiontext = (TextView) itemView.findViewById(R.id.optiontxt);
            optionImageview = (ImageView) itemView.findViewById(R.id.optioninfoicon);

            optionImageview.setOnClickListener(this);
            optiontext.setOnClickListener(this);
        }

        /**
         * Dispatches by view id, so one handler serves both views, and an unset listener makes
         * that tap do nothing. getAdapterPosition can return NO_POSITION while the row's position
         * is being updated, and that value is passed on as it is.
         */
        @Override
        public void onClick(View view) {

            //check for the id of the view that is clicked and not the position
            if(view.getId() == R.id.optioninfoicon){
                if(onImageClickListener != null){
                    onImageClickListener.imageClickListener(getAdapterPosition() , view);
                }
            }
            if(view.getId() == R.id.optiontxt){
                if(onTextClickListener != null){
                    onTextClickListener.textClickListener(getAdapterPosition() , view);
                }
            }
        }
    }

    //Interface for ViewHolder onClick reactions
    public interface OnImageClickListener {
        void imageClickListener(int pos , View view);
    }

    /**
     * Replaces any earlier listener; passing null turns off icon taps.
     */
    public void setImageClickListner(OnImageClickListener listener){
        onImageClickListener = listener;
    }
    public interface OnTextClickListener {
        void textClickListener(int pos , View view);
    }

    /**
     * Replaces any earlier listener; passing null turns off text taps.
     */
    public void setTextClickListener(OnTextClickListener listener){
        onTextClickListener = listener;
    }
}
