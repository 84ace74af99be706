/*
 * Runs TransactionInProgressCheck on AsyncTask's worker thread and passes only the body of its
 * reply to the caller.
 */
package br.com.renvitix.sercomtelrecargaapp.webservice;

import android.os.AsyncTask;

import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;

/**
 * Verifica se a inscrição tem transação de recarga em andamento (inscrição, origem, token), pela
 * mesma chamada de TransactionInProgressCheck. Em falha devolve null.
 */
public class TransactionInProgressTask extends AsyncTask<String, String, Resposta> {

	@Override
	protected Resposta doInBackground(String... params) {
		// Needs three parameters; fewer throw here outside any try, failing the task.
		return TransactionInProgressCheck.checkTransactionInProgress(params[0], params[1], params[2]).getBody();
	}

}
