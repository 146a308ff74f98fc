/*
 * Supplies a ViewPager with fragments and tab titles kept in two parallel lists that addFrag and
 * removeFrag change together. The titles are rewritten to the private file title.txt after every
 * add or remove, and can also be saved to DynamicTitleList.txt in the same count-then-strings
 * layout. Page counts are stored in two separate preference files by saveSize and saveDynamicsize.
 */
package garveza.lintech.de.garveza.airlinolists;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DynamicAdapter extends FragmentStatePagerAdapter {
    Context context;
    FragmentManager mMananger;
    ViewPager viewPager;

    public DynamicAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
        super(fm);
        this.context = context;
        this.viewPager = viewPager;
        mMananger = fm;
    }

    /**
     * Preference file and key that saveSize and getSize use for the page count.
     */
    private static final String PREF_NAME = "lintechGarveza.com.name";
    private static final String PREF_KEY = "lintechGarveza.com.key";

    /**
     * The fragment and title at the same index belong to one page; getCount uses only the fragment
     * list.
     */
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private final ArrayList<String> mFragmentTitleList = new ArrayList<>();

    /**
     * Appends a page and rewrites title.txt right away; the pager is not notified here.
     */
    public void addFrag(Fragment fragment, String title) {

        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
        saveTitleList();
    }

    /**
     * Removes the fragment by object and the title by index, removes the fragment from its
     * FragmentManager, then rewrites title.txt and redraws; pos must be a valid index.
     */
    public void removeFrag(int pos) {
        Fragment itemwasremoved = mFragmentList.get(pos);
        mFragmentList.remove(itemwasremoved);
        mFragmentTitleList.remove(pos);
        destroyFragmentView(viewPager,pos, itemwasremoved);
        saveTitleList();
        notifyDataSetChanged();
    }

    /**
     * Commits a removal transaction on the fragment's own manager; a fragment with no manager is
     * left alone.
     */
    public void destroyFragmentView(ViewGroup viewPager, int pos, Object itemremoved){
        FragmentManager manager = ((Fragment)itemremoved).getFragmentManager();
        if (manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(((Fragment)itemremoved));
        transaction.commit();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title list gives an empty title instead of an index error; otherwise position
        // must be within the list.
        if(mFragmentTitleList.size()!=0){
        return mFragmentTitleList.get(position);
    }else {return "";}
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * Renames the page at pos and redraws; position 0 is never renamed.
     */
    public void addNameInTitleList(int pos, String newName){
        Log.e( "pos and name", pos+" "+newName);
        if(pos!=0) {
            mFragmentTitleList.set(pos, newName);
            notifyDataSetChanged();
        }
    }
    public int titleListSize(){
        return mFragmentTitleList.size();
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Stores the page count; getSize falls back to the live count when nothing is stored.
     */
    public void saveSize() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor Editor;
        Editor = sharedPreferences.edit();
        Editor.putInt(PREF_KEY, mFragmentList.size());
        Editor.apply();
    }

    public int getSize() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(PREF_KEY, getCount());
    }

    /**
     * Writes the titles as an int count followed by one modified-UTF string each, saving a null
     * title as empty text because writeUTF cannot take null; getTitleList reads the same layout.
     */
    public void saveTitleList() {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = context.openFileOutput("title.txt", Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            dataOutputStream.writeInt(mFragmentTitleList.size());
            for (String s : mFragmentTitleList) {
                if (s != null) {
                    dataOutputStream.writeUTF(s);
                } else {
                    dataOutputStream.writeUTF("");
                }
            }
            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever it read before a failure: empty when title.txt is missing, partial when the
     * file is cut short. Errors are only printed.
     */
    public ArrayList<String> getTitleList(){
        FileInputStream fileInputStream = null;
        ArrayList<String> fragtitle = new ArrayList<>();

        try {
            fileInputStream = context.openFileInput("title.txt");
            DataInputStream dataInputStream =  new DataInputStream(fileInputStream);
            int size = dataInputStream.readInt();
            for (int i = 0; i<size;i++) {
                String item =dataInputStream.readUTF();
                fragtitle.add(item);
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fragtitle;
    }
    /**
     * Reads DynamicTitleList.txt, which saveDynamicTitleList writes, with the same failure
     * handling as getTitleList.
     */
    public ArrayList<String> getDynamicTitleList(){
        FileInputStream fileInputStream = null;
        ArrayList<String> fragtitle = new ArrayList<>();

        try {
            fileInputStream = context.openFileInput("DynamicTitleList.txt");
            DataInputStream dataInputStream =  new DataInputStream(fileInputStream);
            int size = dataInputStream.readInt();
            for (int i = 0; i<size;i++) {
                String item =dataInputStream.readUTF();
                fragtitle.add(item);
            }
            dataInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fragtitle;
    }
    /**
     * Uses the same layout as saveTitleList, but titles must be non-null here, because writeUTF
     * throws on null and only IO exceptions are caught.
     */
    public void saveDynamicTitleList(){
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = context.openFileOutput("DynamicTitleList.txt",Context.MODE_PRIVATE);
            DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
            dataOutputStream.writeInt(mFragmentTitleList.size());
            Log.d("DYNAMIC TITLE SIZE",""+mFragmentTitleList.size());
            for (String s : mFragmentTitleList) {
                dataOutputStream.writeUTF(s);
            }
            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the fragment count under "SIZE" in a preference file separate from the one saveSize
     * uses.
     */
    public void saveDynamicsize(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("PREF_SAVE_DYNAMIC_SIZE",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SIZE",(int)mFragmentList.size());
        Log.d("DYNAMIC SIZE SAVED",""+mFragmentList.size());
        editor.apply();
    }

    // always recreate pages so removed fragments disappear
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
