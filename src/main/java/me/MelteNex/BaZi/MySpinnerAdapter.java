/*
 * Draws spinner rows from a String array with centred text in g_iColor and, when g_iTextSize is
 * positive, that size in sp. The closed spinner and its drop-down rows are built the same way.
 * Callers set the two public fields after construction and before the adapter is shown, because
 * rows read them when they are drawn.
 */
package me.MelteNex.BaZi;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MySpinnerAdapter extends ArrayAdapter<String> {
   /**
    * Rows read their labels from this array by position, so it must hold every position the base
    * adapter reports.
    */
   public String[] items = new String[]{};
   public int g_iTextSize = 0;
   public int g_iColor = Color.BLACK;
   public Context context;
   
   public MySpinnerAdapter(Context context, int id, String[] items) {
       super(context, id, items);
       this.items = items;
       this.context = context;
   }

   @Override
   public View getDropDownView(int position, View convertView, ViewGroup parent) {
       View row = convertView;
       if (row == null) {
           LayoutInflater inflater = LayoutInflater.from(context);
           // Always simple_spinner_item, whatever resource was passed to the constructor or to
           // setDropDownViewResource.
           row = inflater.inflate(
                   android.R.layout.simple_spinner_item, parent, false);
       }
       TextView label = (TextView) row.findViewById(android.R.id.text1);
       label.setText(items[position]);
       label.setGravity(Gravity.CENTER);
       label.setTextColor(g_iColor);
       if (g_iTextSize>0) label.setTextSize(g_iTextSize);
       // getTextSize is in pixels, so the row is twice the text height: 16 sp at density 2 is 32
       // px, giving a 64 px row.
       label.setHeight((int) (label.getTextSize()*2));

       return row;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       View row = convertView;
       if (row == null) {
           LayoutInflater inflater = LayoutInflater.from(context);
           row = inflater.inflate(
                   android.R.layout.simple_spinner_item, parent, false);
       }
       TextView label = (TextView) row.findViewById(android.R.id.text1);
       label.setText(items[position]);
       label.setGravity(Gravity.CENTER);
       label.setTextColor(g_iColor);
       if (g_iTextSize>0) label.setTextSize(g_iTextSize);
       label.setHeight((int) (label.getTextSize()*2));
       return row;
   }
}
