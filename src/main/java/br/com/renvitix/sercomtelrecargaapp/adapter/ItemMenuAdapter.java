/*
 * Builds each row of a menu list from an ItemMenuBean, showing its icon, titulo and descricao.
 * CompraDadosActivity uses it over its menuItems list, so after that list is refilled,
 * notifyDataSetChanged redraws the rows from the new beans.
 */
package br.com.renvitix.sercomtelrecargaapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.ItemMenuBean;

import java.util.List;

public class ItemMenuAdapter extends ArrayAdapter<ItemMenuBean>
{
  private final LayoutInflater inflater;
  private final int layoutRes;

  public ItemMenuAdapter(Context context, int resource, List<ItemMenuBean> objects)
  {
    super(context, resource, objects);
    // The inflater is taken from the given context. CompraDadosActivity passes the application
    // context.
    this.inflater = LayoutInflater.from(context);
    this.layoutRes = resource;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ItemMenuBean itemMenuBean = getItem(position);
    // A new row is inflated on every call and convertView is ignored, so old content never carries
    // over. attachToRoot is false so the ListView can add the row itself.
    View itemView = this.inflater.inflate(this.layoutRes, parent, false);
    ImageView iconeImage = (ImageView)itemView.findViewById(R.id.itemMenuImgIcone);
    TextView tituloText = (TextView)itemView.findViewById(R.id.itemMenuTxtTitulo);
    TextView descricaoText = (TextView)itemView.findViewById(R.id.itemMenuTxtDesc);
    // getIcone must be a drawable resource id.
    iconeImage.setImageResource(itemMenuBean.getIcone());
    tituloText.setText(itemMenuBean.getTitulo());
    descricaoText.setText(itemMenuBean.getDescricao());
    return itemView;
  }
}
