/*
 * Binds a list of message rows, each a string map, to the list_item layout in a RecyclerView, and
 * forwards row taps to an optional listener. Each map supplies texts such as "desc", "data", "id",
 * "remitent" and "resposta", plus the flags "vist" and "llegit". onBindViewHolder maps these to
 * the views that ViewHolder looked up once. The "vist", "remitent", "llegit" and "resposta" values
 * also choose the envelope icon and the background shape. getItem gives callers the "id" of a
 * tapped row, using the position the listener receives.
 */
package com.sylavik.ensenyamentmasies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * The list passed to the constructor is kept by reference, and getItemCount and each bind read
     * it directly.
     */
    private ArrayList<HashMap<String, String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;


    // data is passed into the constructor
    MyRecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }


    // inflates the row layout from xml when needed
    @Override
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, int position) {

        // A key missing from the row's map gives null, which is then set as the text.
        String desc = mData.get(position).get("desc");
        holder.desc.setText(desc);

        String data = mData.get(position).get("data");
        holder.data.setText(data);

        String com_PK = mData.get(position).get("id");
        holder.com_PK.setText(com_PK);

        String url_img = mData.get(position).get("img");
        // With an "img" value, the row stores the URL in a view and shows the attached-image
        // label. Without one, both views are cleared so that a recycled row drops the previous
        // row's values.
        if (url_img!=null) {
            holder.url_img.setText(url_img);
            holder.txt_imatgeadjunta.setText(R.string.imatge_adjunta);
        }
        else {
            holder.url_img.setText("");
            holder.txt_imatgeadjunta.setText("");
        }


        String llegit = mData.get(position).get("llegit");
        holder.llegit.setText(llegit);

        String remitent = mData.get(position).get("remitent");
        holder.remitent.setText(remitent);

        String resposta = mData.get(position).get("resposta");
        holder.resposta.setText(resposta);

        String vist = mData.get(position).get("vist");
        // Reset the shape on every bind because rows are recycled; only unseen rows switch to
        // customshape3 below.
        holder.pastilla.setBackgroundResource(R.drawable.customshape);

        // "vist" must be present in every row, and for "1" so must "remitent", "llegit" and
        // "resposta", because the code calls equals or isEmpty on them.
        if (vist.equals("0")) {
            holder.sobre.setImageResource(R.drawable.ico_sobre);
            holder.pastilla.setBackgroundResource(R.drawable.customshape3);
        }
        else if (vist.equals("1")) {
            //mirem si està llegit!
            if (!remitent.isEmpty() && llegit.equals("1") && resposta.isEmpty())  {
                holder.sobre.setImageResource(R.drawable.ico_sobre_on);
            }
            else {
                if (!remitent.isEmpty() && !resposta.isEmpty())
                    holder.sobre.setImageResource(R.drawable.ico_resposta);
                else
                    holder.sobre.setImageResource(R.drawable.ico_doblecheck);
            }
        }



        String demana_resposta = mData.get(position).get("demanaresposta");
        holder.demanaresposta.setText(demana_resposta);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Looked up once per inflated row in the constructor and reused on each bind.
         */
        TextView desc, data, com_PK, llegit, txt_imatgeadjunta, url_img, remitent, demanaresposta, resposta;
        ImageView sobre;
        LinearLayout pastilla;


        ViewHolder(View itemView) {
            super(itemView);

            data = (TextView) itemView.findViewById(R.id.data);
            desc = (TextView) itemView.findViewById(R.id.descripcio);
            com_PK = (TextView) itemView.findViewById(R.id.com_PK);
            llegit = (TextView) itemView.findViewById(R.id.llegit);
            txt_imatgeadjunta = (TextView) itemView.findViewById(R.id.txt_imatgeadjunta);
            url_img = (TextView) itemView.findViewById(R.id.url_img);
            sobre = (ImageView) itemView.findViewById(R.id.imatge_sobre);
            pastilla = (LinearLayout) itemView.findViewById(R.id.pastilla);
            remitent = (TextView) itemView.findViewById(R.id.remitent);
            demanaresposta = (TextView) itemView.findViewById(R.id.demanaresposta);
            resposta = (TextView) itemView.findViewById(R.id.resposta);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being laid
            // out or removed, so a listener that indexes with it must check for that.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    // convenience method for getting data at click position
    String getItem(int id) {
        // Takes a list index, such as the position given to onItemClick, and returns that row's
        // "id" value.
        return mData.get(id).get("id");
    }


    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
