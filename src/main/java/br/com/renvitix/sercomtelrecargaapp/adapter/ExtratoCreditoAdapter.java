/*
 * Fills the rows of a list of DadosBean items. It reuses a recycled row when the list supplies
 * one, and otherwise inflates the custom_adapter_extrato_credito layout. Each row shows four bean
 * fields with fixed labels: descricao as "Data:", status as "Valor:", nome as "Pré-pago:" and url
 * as "Protocolo:".
 */
package br.com.renvitix.sercomtelrecargaapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.DadosBean;

import java.util.List;

public class ExtratoCreditoAdapter extends ArrayAdapter<DadosBean>
{
  private final LayoutInflater inflater;
  private final int layoutRes;

  public ExtratoCreditoAdapter(Context context, int resource, List<DadosBean> objects)
  {
    super(context, resource, objects);
    this.inflater = LayoutInflater.from(context);
    this.layoutRes = resource;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A recycled row already has this layout, so only a null convertView is inflated.
    if (convertView == null)
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_adapter_extrato_credito, null);
    DadosBean dadosBean = getItem(position);
    // For a null item the recycled row is returned unchanged and keeps the text of whatever item
    // it last showed.
    if (dadosBean != null)
    {
      TextView dataText = (TextView)convertView.findViewById(R.id.extratoCredito_dataFormatadoTxt);
      TextView valorText = (TextView)convertView.findViewById(R.id.extratoCredito_valorRecargaTxt);
      TextView telefoneText = (TextView)convertView.findViewById(R.id.extratoCredito_telefoneRecargaTxt);
      TextView protocoloText = (TextView)convertView.findViewById(R.id.extratoCredito_protocoloTxt);
      // Each view is checked for null, so a row layout without one of these ids simply skips that
      // line.
      if (dataText != null)
        dataText.setText("Data: " + dadosBean.getDescricao());
      if (valorText != null)
        valorText.setText("Valor: " + dadosBean.getStatus());
      if (telefoneText != null)
        telefoneText.setText("Pr\u00e9-pago: " + dadosBean.getNome());
      if (protocoloText != null)
        protocoloText.setText("Protocolo: " + dadosBean.getUrl());
    }
    return convertView;
  }
}
