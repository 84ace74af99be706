/*
 * Builds spinner rows that each show an icon and a text from ItemImagemBean. The closed view and
 * the dropdown rows come from the same getView, so they look the same. The constructor's
 * layoutResource is inflated for every row, while resource goes only to the superclass.
 */
package br.com.renvitix.sercomtelrecargaapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.ItemImagemBean;

import java.util.ArrayList;

public class ItemImagemAdapter extends ArrayAdapter<ItemImagemBean>
{
  ArrayList<ItemImagemBean> items;
  LayoutInflater inflater;
  int layoutRes;

  public ItemImagemAdapter(Activity activity, int layoutResource, int resource, ArrayList<ItemImagemBean> itemList)
  {
    super(activity, resource, itemList);
    // The same list given to the superclass is kept here, and getView reads it by position.
    this.items = itemList;
    this.inflater = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    this.layoutRes = layoutResource;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    // Sharing getView gives dropdown rows the icon layout instead of the superclass's text-only
    // view.
    return getView(position, convertView, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A new row is inflated on every call and convertView is never reused. attachToRoot is false
    // so the parent can add the row itself.
    View itemView = this.inflater.inflate(this.layoutRes, parent, false);
    ((ImageView)itemView.findViewById(R.id.imagem)).setImageResource(this.items.get(position).getIcone());
    ((TextView)itemView.findViewById(R.id.textImagem)).setText(this.items.get(position).getText());
    return itemView;
  }
}
