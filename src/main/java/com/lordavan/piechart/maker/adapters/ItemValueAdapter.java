/*
 * Keeps an editable list of ItemValue rows (tag, value, color) behind a RecyclerView, and writes
 * each edit in a row's text fields straight back into that list. After any edit or removal, the
 * whole list goes to GraphicInterface.buildPieChart so the chart stays in step with the rows. Rows
 * are added with appendItem and removed by their own delete button. A color tap only reports the
 * row's position to the ColorClickListener set by the caller. getItemValues hands out the list
 * object itself, so the caller and the adapter share one list.
 */
package com.lordavan.piechart.maker.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.lordavan.piechart.maker.R;
import com.lordavan.piechart.maker.data.ItemValue;
import com.lordavan.piechart.maker.utils.GraphicInterface;

import java.util.ArrayList;

public class ItemValueAdapter extends RecyclerView.Adapter<ItemValueAdapter.ViewHolder> {
    /**
     * The list that binding reads and every watcher and removal writes to; the same object is
     * passed to buildPieChart each time.
     */
    ArrayList<ItemValue> itemValues = new ArrayList<>();
    Context context;
    /**
     * Optional: color taps do nothing while this is null.
     */
    ColorClickListener colorClickListener;
    GraphicInterface graphicInterface;

    /**
     * graphicInterface must not be null, because every tag edit, value edit and removal calls it
     * with no check.
     */
    public ItemValueAdapter(Context context, GraphicInterface graphicInterface){
        this.context = context;
        this.graphicInterface = graphicInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_value, parent, false);
        return new ViewHolder(v);
    }


    /**
     * The item goes at the end, so its index is the new size minus one: with 3 rows it lands at
     * index 3 and notifyItemInserted(3) is sent.
     */
    public void appendItem(ItemValue itemValue){
        itemValues.add(itemValue);
        notifyItemInserted(getItemCount() -1);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        final ItemValue item = itemValues.get(i);
        String tag = item.getTag();
        float value = item.getValue();
        int color = item.getColor();
        // A color of 0 is treated as unset, and the button shows its default text color.
        if(color != 0){
            holder.btnItemColor.setTextColor(color);
        }else{
            holder.btnItemColor.setTextColor(holder.defaultColorTextColors);
        }
        // setText also fires the TextWatchers added in the ViewHolder, so binding a row also
        // writes through them and calls buildPieChart.
        holder.inputItemTag.setText(tag);
        // The value is shown through String.valueOf, so a stored 5 appears as "5.0".
        holder.inputItemValue.setText(String.valueOf(value));


    }

    @Override
    public int getItemCount() {
        return itemValues.size();
    }

    /**
     * An inner class, so its listeners reach the adapter's list, colorClickListener and
     * graphicInterface.
     */
    public class  ViewHolder extends RecyclerView.ViewHolder{
        public TextInputEditText inputItemTag, inputItemValue;
        public MaterialButton btnItemColor, btnItemDelete;
        ColorStateList defaultColorTextColors;
        public ViewHolder(View v){
            super(v);
            inputItemTag = v.findViewById(R.id.inputItemTag);
            inputItemValue = v.findViewById(R.id.inputItemValue);
            btnItemColor = v.findViewById(R.id.btnItemColor);
            // The colors are read before any bind sets a custom color, so onBindViewHolder can
            // restore them on items whose color is 0.
            defaultColorTextColors = btnItemColor.getTextColors();
            btnItemDelete = v.findViewById(R.id.btnItemDelete);

            btnItemColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(colorClickListener != null){
                       // Only the layout position is passed; the listener decides which color to
                       // apply and to which item.
                       colorClickListener.onColorItemClick(getLayoutPosition());
                   }
                }
            });

            btnItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove();
                }
            });

            inputItemTag.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Null or empty text stores "" rather than keeping the previous tag, so
                    // clearing the field clears the tag too.
                    if(editable != null && editable.length() != 0){
                        itemValues.get(getLayoutPosition()).setTag(editable.toString());

                    }else{
                        itemValues.get(getLayoutPosition()).setTag("");
                    }
                    graphicInterface.buildPieChart(itemValues);

                }
            });

            inputItemValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Empty text stores 0. So does any text Float.valueOf rejects, such as a lone
                    // "-" typed before the digits, so the chart always receives a number.
                    if(editable != null && editable.length() != 0 && !editable.equals("")){
                        try {
                            itemValues.get(getLayoutPosition()).setValue(Float.valueOf(editable.toString()));
                        }catch (Exception e){
                            itemValues.get(getLayoutPosition()).setValue(Float.valueOf("0.0"));
                        }

                    }else{
                        itemValues.get(getLayoutPosition()).setValue(Float.valueOf("0.0"));
                    }
                    graphicInterface.buildPieChart(itemValues);

                }
            });
        }

        public void remove(){
            // The adapter position counts removals not yet laid out; a row already removed has none.
            int position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION){
                return;
            }
            itemValues.remove(position);
            notifyItemRemoved(position);
            graphicInterface.buildPieChart(itemValues);


        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<ItemValue> getItemValues(){
        return itemValues;
    }

    /**
     * A null argument is ignored. Otherwise the previous list object is emptied, which also
     * empties it for anyone still holding it from getItemValues.
     */
    public void setItemValues(ArrayList<ItemValue> itemValues){
        if(itemValues != null){
            this.itemValues.clear();
            this.itemValues = itemValues;
        }
    }

    public void setColorClickListener(ColorClickListener colorClickListener){
        this.colorClickListener = colorClickListener;
    }

    /**
     * Receives the layout position of the row whose color button was tapped.
     */
    public interface ColorClickListener{
        void onColorItemClick(int i);
    }
}
