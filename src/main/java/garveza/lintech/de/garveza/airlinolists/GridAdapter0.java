/*
 * Backs a grid of list names kept in a single static list, so every instance shows and edits the
 * same names. Each row gets a fixed drawable, its name and a hidden heart.
 */
package garveza.lintech.de.garveza.airlinolists;

import garveza.lintech.de.garveza.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//*** this class maintains grid list for grid0 ****//
//*** This class only holds the text for grid item ***//

public class GridAdapter0 extends BaseAdapter {
    
    
    Context mContext;
    LayoutInflater inflater;
    
    /**
     * Static and shared by all instances. Another adapter's grid reflects a change only once that
     * adapter is notified or redrawn.
     */
    static ArrayList<String> listnames = new ArrayList<>();
    
    public GridAdapter0(Context c) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
    }
    
    @Override
    public int getCount() {
        return listnames.size();
    }
    
    @Override
    public Object getItem(int pos) {
        return listnames.get(pos);
    }
    
    @Override
    public long getItemId(int pos) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sample_grid_item, parent, false);
        }
        
        TextView textView = convertView.findViewById(R.id.gridtext);
        ImageView imageView = convertView.findViewById(R.id.gridImage);
        ImageView favicon = convertView.findViewById(R.id.hearticon);
       
        // Hidden on every call because rows come from the same layout the station grids use and
        // may be recycled.
        favicon.setVisibility(View.GONE);
        
        imageView.setImageResource(R.drawable.musicnewbig);
        
        textView.setText(listnames.get(position));
        
        return convertView;
    }
    
    public void addList(String name) {
        
        listnames.add(name);
        notifyDataSetChanged();
    }

    public void clearAdapter(){
        listnames.clear();
        notifyDataSetChanged();
    }
    public void removeList(int pos) {
        listnames.remove(pos);
        notifyDataSetChanged();
    }

    public void setList(int pos, String name) {
        listnames.set(pos, name);

        notifyDataSetChanged();
    }

    public void removeLastList(){
        // Throws on an empty list, since size()-1 is then -1.
        listnames.remove(listnames.size()-1);
        notifyDataSetChanged();
    }
    public void refreshList(int pos) {
        // Copies the last name into slot pos and drops the last slot, so order is not kept:
        // [a,b,c,d] with pos 1 becomes [a,d,c].
        listnames.set(pos, listnames.get(listnames.size()-1));
        listnames.remove(listnames.size()-1);
        notifyDataSetChanged();

    }
}
