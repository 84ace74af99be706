/*
 * Lists the prepaid balance statement entries received as the "listaSaldoPre" extra, one row per
 * entry, through SaldoPrePagoAdapter and the custom_adapter_saldo_pre_pago row layout.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.adapter.SaldoPrePagoAdapter;
import br.com.renvitix.sercomtelrecargaapp.bean.ExtratoPreSaldo;

import java.util.ArrayList;

public class SaldoPrePagoActivity extends AppCompatActivity {
    ListView listView;
    ArrayList<ExtratoPreSaldo> extratos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_saldo_pre_pago);

        Bundle b = getIntent().getExtras();
        // The intent must carry extras. The value is cast without a check to a list of
        // ExtratoPreSaldo and handed straight to the adapter.
        extratos = (ArrayList<ExtratoPreSaldo>) b.get("listaSaldoPre");

        listView = (ListView) findViewById(R.id.saldoPrePago_listView);
        SaldoPrePagoAdapter saldoAdapter = new SaldoPrePagoAdapter(this, R.layout.custom_adapter_saldo_pre_pago, extratos);
        listView.setAdapter(saldoAdapter);

    }

}
