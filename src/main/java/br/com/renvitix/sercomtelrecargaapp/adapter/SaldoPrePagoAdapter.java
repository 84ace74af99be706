/*
 * Fills the rows of a list of prepaid balances from ExtratoPreSaldo items. It reuses a recycled
 * row when the list supplies one, and otherwise inflates the custom_adapter_saldo_pre_pago layout.
 * Each row shows four already-formatted bean values after a label: the balance name as "Tipo:",
 * the formatted amount as "Saldo:", the expiry date as "Expiração:" and the phone number as
 * "Pré-Pago:".
 */
package br.com.renvitix.sercomtelrecargaapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.ExtratoPreSaldo;

import java.util.List;

public class SaldoPrePagoAdapter extends ArrayAdapter<ExtratoPreSaldo>
{
  private final LayoutInflater inflater;
  private final int layoutRes;

  public SaldoPrePagoAdapter(Context context, int resource, List<ExtratoPreSaldo> objects)
  {
    super(context, resource, objects);
    this.inflater = LayoutInflater.from(context);
    this.layoutRes = resource;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Only a null convertView is inflated. A recycled row already has this layout and just gets
    // new text.
    if (convertView == null)
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_adapter_saldo_pre_pago, null);
    ExtratoPreSaldo extratoPreSaldo = getItem(position);
    // For a null item the recycled row is returned as it is, still showing the previous item's
    // values.
    if (extratoPreSaldo != null)
    {
      TextView nomeSaldoText = (TextView)convertView.findViewById(R.id.saldoPrePago_nomeSaldoTxt);
      TextView valorSaldoText = (TextView)convertView.findViewById(R.id.saldoPrePago_valorSaldoFormatadoTxt);
      TextView dataExpiracaoText = (TextView)convertView.findViewById(R.id.saldoPrePago_dataExpiracaoTxt);
      TextView telefoneText = (TextView)convertView.findViewById(R.id.saldoPrePago_telefoneSaldoTxt);
      // Each text view is checked for null, so a layout without one of these ids just leaves that
      // line out.
      if (nomeSaldoText != null)
        nomeSaldoText.setText("Tipo: " + extratoPreSaldo.getNomeSaldo());
      if (valorSaldoText != null)
        valorSaldoText.setText("Saldo: " + extratoPreSaldo.getValorSaldoFormatado());
      if (dataExpiracaoText != null)
        dataExpiracaoText.setText("Expira\u00e7\u00e3o: " + extratoPreSaldo.getDataExpiracaoFormatado());
      if (telefoneText != null)
        telefoneText.setText("Pr\u00e9-Pago: " + extratoPreSaldo.getNumTelefoneFormatado());
    }
    return convertView;
  }
}
