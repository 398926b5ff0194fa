/*
 * Builds the access-right choices for a spinner: read-only is always present, and read-write is
 * added only when the given rights level is at least READWRITE. The constructor fills the list in
 * that order and then indexes it twice, by id to list position and by id to Item. Callers use
 * getPositionOfId to select the entry for a stored rights value and format to show its label.
 * getAdapter wraps the same list for a spinner, whose rows display each Item's name through
 * toString.
 */
package com.rentadex.android.sync.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.root.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RightsAdapterProvider {

    final public static int READWRITE = 1;
    final public static int READONLY = 0;

    private Item itemReadwrite;
    private Item itemReadonly;

    public List<Item> list;
    public SparseIntArray mapPosition; // id:position
    public SparseArray<Item> mapItem; // id:Item

    public RightsAdapterProvider(int rightsLevel){

        Resources res = Globo.app.getResources();

        list = new ArrayList<Item>();

        itemReadonly = new Item(READONLY, res.getString(R.string.rights_readonly));
        list.add(itemReadonly);

        if(READWRITE <= rightsLevel){
            itemReadwrite = new Item(READWRITE, res.getString(R.string.rights_readwrite));
            list.add(itemReadwrite);
        }

        mapPosition = new SparseIntArray();
        for(int i =0;i< list.size(); i++){
            mapPosition.put(list.get(i).id,i);
        }

        mapItem = new SparseArray<Item>();
        for(ListIterator<Item> iter = list.listIterator(); iter.hasNext();){
            Item item = iter.next();
            mapItem.put(item.id,item);
        }
    }


    /**
     * SparseIntArray.get returns 0 for a missing key, so an unknown id resolves to position 0,
     * which is the read-only item.
     */
    public int getPositionOfId(Integer id){
        Integer position = mapPosition.get(id);
        if(position == null){
            position = mapPosition.get(0); //default to 0
        }
        return position;
    }


    /**
     * The id must be one the constructor added. READWRITE exists only when rightsLevel was at
     * least 1, and any other id makes get return null.
     */
    public String format(int id){
        return mapItem.get(id).name;
    }


    public ArrayAdapter<Item> getAdapter(Context context){

        return new Adapter(context,list);
    }


    static public class Adapter extends ArrayAdapter<Item>{
        public Adapter(Context context, List<Item> types){
            super(context,android.R.layout.simple_spinner_item,types);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }


    }

    static public class Item{
        public Item(int _id, String _name){
            id = _id;
            name = _name;
        }

        public int id;
        public String name;

        @Override
        public String toString(){
            return this.name;
        }
    }


}
