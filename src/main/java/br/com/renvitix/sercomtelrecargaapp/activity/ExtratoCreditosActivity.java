/*
 * Lists credit statement entries: onCreate takes the DadosBean list passed as the "listaExtrato"
 * extra and binds it to the list view through an ExtratoCreditoAdapter using the
 * custom_adapter_extrato_credito row layout.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.adapter.ExtratoCreditoAdapter;
import br.com.renvitix.sercomtelrecargaapp.bean.DadosBean;

import java.util.ArrayList;

public class ExtratoCreditosActivity extends AppCompatActivity {

    ListView extratoListView;
    ArrayList<DadosBean> extratoItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato_creditos);

        Bundle bundle = getIntent().getExtras();

        extratoListView = (ListView) findViewById(R.id.extratoCredito_listView);

        // The cast is unchecked, so the element type of the list is not verified here.
        extratoItems = (ArrayList<DadosBean>) bundle.get("listaExtrato");

        ExtratoCreditoAdapter adapter = new ExtratoCreditoAdapter(this, R.layout.custom_adapter_extrato_credito, extratoItems);

        extratoListView.setAdapter(adapter);
    }
}
