/*
 * Shows the result of a data purchase, using the "telefone", "valor" and "opcao" string extras,
 * each placed after a label from the string resources. The "campanha" extra is read and stored but
 * not displayed. Every value comes from the intent at creation, and nothing here changes it
 * afterwards.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;

public class ConfirmadoCompraDadosActivity extends AppCompatActivity
{
  String telefone;
  String valor;
  String campanha;
  String opcao;
  TextView telefoneView;
  TextView valorView;
  TextView mensagemView;
  TextView qtdMegaView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_confirmado_compra_dados);
    Bundle extras = getIntent().getExtras();
    this.campanha = extras.getString("campanha");
    this.opcao = extras.getString("opcao");
    this.telefone = extras.getString("telefone");
    this.valor = extras.getString("valor");
    this.telefoneView = ((TextView)findViewById(R.id.confirmadoCompra_numTelefoneTxt));
    this.valorView = ((TextView)findViewById(R.id.confirmadoCompra_numValorTxt));
    this.mensagemView = ((TextView)findViewById(R.id.confirmadoCompra_mensagemTxt));
    this.qtdMegaView = ((TextView)findViewById(R.id.confirmadoCompra_qtdMegaTxt));
    this.telefoneView.setText(getString(R.string.activity_confirmado_compra_numTelefone) + this.telefone);
    this.valorView.setText(getString(R.string.activity_confirmado_compra_numValor) + this.valor);
    // A missing "opcao" extra makes getString return null, which shows as "null Mb".
    this.qtdMegaView.setText(getString(R.string.activity_confirmado_compra_qtdMega) + this.opcao + " Mb");
  }
}
