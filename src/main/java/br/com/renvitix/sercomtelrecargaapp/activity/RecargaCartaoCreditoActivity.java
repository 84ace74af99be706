/*
 * Collects credit card data for a prepaid top-up and runs the payment through web services.
 * onCreate reads the logged user, the validated phone response and the favorite list from the
 * intent extras, fills the summary texts and spinners, and loads installment options on a worker
 * thread. The check button validates the form with validateCardForm and saves the card number and
 * brand position to preferences. An AsyncTask then calls checkPhoneStatus, and on status "S" a
 * confirmation dialog appears whose confirm button starts a second AsyncTask calling
 * processPayment. Every web call first requests a fresh token into the shared accessToken field,
 * and the spinner listeners keep the selected* fields current for these later steps.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.adapter.ItemImagemAdapter;
import br.com.renvitix.sercomtelrecargaapp.webservice.CartaoCreditoRecargaWS;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.GeraTokenWS;
import br.com.renvitix.sercomtelrecargaapp.webservice.ParcelasRecargaTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.TransactionInProgressCheck;
import br.com.renvitix.sercomtelrecargaapp.bean.ItemImagemBean;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.RespostaGenerica;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneFormatter;
import br.com.renvitix.sercomtelrecargaapp.util.PhoneMaskWatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

public class RecargaCartaoCreditoActivity extends AppCompatActivity {

	/**
	 * Result of checkPhoneStatus. It is written on the background thread and read in onPostExecute
	 * to choose between the confirmation dialog and the error message.
	 */
	Resposta validationResponse;
	/**
	 * Result of processPayment. Its message is appended to the success dialog text or shown as the
	 * error text.
	 */
	Resposta confirmResponse;
	/**
	 * Validated phone data received from the previous screen. Its map supplies valor,
	 * tipoAssinatura, numeroInscricao, numeroTelefone, nomePlano, nomeAssinante and duracao, and
	 * it is handed back unchanged on back press.
	 */
	Resposta phoneResponse;
	/**
	 * Dialog shown during the current web call. onPause and onDestroy dismiss it and set this
	 * field to null, so the tasks keep their own final copy.
	 */
	ProgressDialog progressDialog;
	Handler handler;
	Usuario loggedUser;
	/**
	 * Favorite phones carried between screens. onCreate replaces this list with the "lista" extra,
	 * and it is forwarded whenever this screen leaves.
	 */
	ArrayList<TelefoneFavoritoRecarga> favoritePhones = new ArrayList<TelefoneFavoritoRecarga>(0);
	/**
	 * Token from the most recent token request. Each of the three loaders overwrites it before its
	 * own web call, so no token survives from one call to the next.
	 */
	String accessToken = "";

	private EditText cardNumberInput;
	private EditText cvvInput;

	private TextView phoneText;
	private TextView holderText;
	private TextView planText;
	private TextView valueText;
	private TextView durationText;

	private Spinner monthSpinner;
	private Spinner yearSpinner;
	private Spinner paymentSpinner;
	private Spinner brandSpinner;
	PhoneMaskWatcher cardNumberWatcher;
	PhoneMaskWatcher cvvWatcher;
	/**
	 * These hold the text of the selected spinner entries. Until the user picks, month and year
	 * hold the placeholders "Mês" and "Ano" that validateCardForm rejects.
	 */
	String selectedYear;
	String selectedMonth;
	String selectedPayment;
	String selectedBrandCode;
	String selectedBrand;

	/**
	 * Default preferences that remember the card number and the brand spinner position between
	 * visits.
	 */
	SharedPreferences prefs;
	ImageView brandImage;

	/**
	 * Builds a newline-separated list of user-facing errors; an empty string means the form
	 * passed, and onClick treats length zero as the go-ahead. Example: an empty card number plus a
	 * three-digit verifier under the brand chosen at spinner index 3 produces two lines, one
	 * asking for the number and one asking for four digits.
	 */
	private String validateCardForm(String creditCard, String verifier, String month, String year, String brand,
			String installment) {
		StringBuilder mensagem = new StringBuilder();

		if (creditCard == null || creditCard.length() == 0) {
			mensagem.append("Informe o numero do cartão.\n");
		}
		// At most one verifier message is added. Lengths outside 3..4 are rejected first, and then
		// 3 or 4 digits are checked against the brand: four digits are accepted only for the brand
		// string set at spinner index 3, and that brand requires them.
		if (verifier == null || verifier.length() == 0) {
			mensagem.append("Informe o código verificador.\n");
		} else if (verifier.length() > 4 || verifier.length() < 3) {
			mensagem.append("Informe o código verificador com três ou quatro dígitos.\n");
		} else if (verifier.length() == 4 && !"AMEX".equals(brand)) {
			mensagem
					.append("Somente a Bandeira Amex possui código verificador com quatro dígitos. Favor informar apenas três dígitos.\n");
		} else if (verifier.length() == 3 && "AMEX".equals(brand)) {
			mensagem.append("Para a Bandeira Amex é necessário informar o código verificador com quatro dígitos.\n");
		}
		// Apart from the placeholder, month entries are the zero-padded strings "01" to "12" built
		// in onCreate. They parse cleanly, so the range check passes for every real entry.
		if (month.equals("Mês")) {
			mensagem.append("Informe o mês de validade do cartão.\n");
		} else if (Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
			mensagem.append("Mês de validade do cartão inválido.\n");
		}
		// Year entries are four-digit strings built in onCreate, so only the placeholder normally
		// fails here.
		if (year.equals("Ano")) {
			mensagem.append("Informe o ano de validade do cartão.\n");
		} else if (year.length() != 4) {
			mensagem.append("Ano de validade do cartão inválido.\n");
		}
		// The first space-separated word "Forma" is treated as the unselected prompt. Null means
		// no entry was ever selected, for example when the installment list came back empty.
		if (installment == null || installment.split(" ")[0].equals("Forma")) {
			mensagem.append("Informe a forma de pagamento.\n");
		}

		return mensagem.toString();
	}

	/**
	 * Runs on the AsyncTask background thread. It requests a token synchronously and then submits
	 * the transaction with the phone data, the selected brand and installment, the card fields and
	 * the user data. A token failure or a missing body yields a Resposta with status "N" and the
	 * generic server-problem message, so the caller always receives a status.
	 */
	private Resposta processPayment() {
		Resposta resp = new Resposta();

		// Cleared first so a token from an earlier call is never sent if this request fails.
		accessToken = null;
		ResponseEntity<String> resposta = GeraTokenWS.requestToken(getString(R.string.token_grant_type),
				getString(R.string.token_client_id), getString(R.string.token_client_secret),
				getString(R.string.token_username), getString(R.string.token_password));
		try {
			JSONObject jsonObject = new JSONObject(resposta.getBody());
			accessToken = jsonObject.getString("access_token");
		} catch (Exception e) {
			// JSONException, or NullPointerException when the token request got no answer
			e.printStackTrace();
		}

		if (accessToken != null && !accessToken.isEmpty()) {
			// The installment count is the text before the first "x" of the selected entry; an
			// entry starting "3x" gives "3", and the whole entry is sent too. The card number is
			// sent without the mask spaces, and a missing e-mail is sent as an empty string.
			ResponseEntity<Resposta> result = CartaoCreditoRecargaWS.efetuarTransacao(selectedBrand,
					this.phoneResponse.getResposta().get("valor"),
					this.phoneResponse.getResposta().get("tipoAssinatura"),
					this.selectedPayment.split("x")[0], this.selectedPayment,
					this.phoneResponse.getResposta().get("numeroInscricao"),
					this.phoneResponse.getResposta().get("numeroTelefone"),
					this.loggedUser.getNumWebUsuario().toString(), this.cvvInput.getText().toString(),
					selectedMonth, selectedYear, PhoneFormatter.unmask(this.cardNumberInput.getText()
							.toString()), this.loggedUser.getNomPessoa(), this.loggedUser.getCpfCnpj(),
					this.loggedUser.getCodEmail() != null ? this.loggedUser.getCodEmail() : "",
					this.loggedUser.getSigAcesso(), this.loggedUser.getCodUsuario(),
					AppUtils.getLocalIp(), getString(R.string.origemRecarga), getString(R.string.origem),
					accessToken);

			// A null entity or an empty body falls through to the generic "N" response below.
			if (result != null && result.getBody() != null) {
				return result.getBody();
			}
		}
		resp.setStatus("N");
		resp.setMensagem(getString(R.string.activity_geral_servidorProblema));
		return resp;
	}

	/**
	 * Sends the subscription number and the origin to TransactionInProgressCheck, using the same
	 * token steps as processPayment. A status of "S" lets onPostExecute open the confirmation
	 * dialog. Any other status, or a token failure, leads to the error dialog.
	 */
	private Resposta checkPhoneStatus() {
		Resposta resp = new Resposta();

		accessToken = null;
		ResponseEntity<String> resposta = GeraTokenWS.requestToken(getString(R.string.token_grant_type),
				getString(R.string.token_client_id), getString(R.string.token_client_secret),
				getString(R.string.token_username), getString(R.string.token_password));
		try {
			JSONObject jsonObject = new JSONObject(resposta.getBody());
			accessToken = jsonObject.getString("access_token");
		} catch (Exception e) {
			// JSONException, or NullPointerException when the token request got no answer
			e.printStackTrace();
		}

		if (accessToken != null && !accessToken.isEmpty()) {
			ResponseEntity<Resposta> result = TransactionInProgressCheck.checkTransactionInProgress(
					this.phoneResponse.getResposta().get("numeroInscricao"),
					getString(R.string.origem), accessToken);

			if (result.getBody() != null) {
				return result.getBody();
			}
		}
		resp.setStatus("N");
		resp.setMensagem(getString(R.string.activity_geral_servidorProblema));
		return resp;
	}
	
	/**
	 * Blocks on two AsyncTasks through get(): first the token, then the installment list for the
	 * recharge value. Because it blocks, onCreate calls it from a plain Thread. It returns one
	 * "parcela valorParcela" string per map in the response, or an empty array when anything
	 * fails.
	 */
	private String[] loadInstallments(){
		String[] dataArray = new String[0];
		RespostaGenerica parcelas;
		try {
			GeraTokenTask geraTokenTask = new GeraTokenTask();
			// The token arrives as a plain string from GeraTokenTask, unlike the JSON parsing in
			// the other two loaders.
			accessToken = geraTokenTask.execute(
									getString(R.string.token_grant_type), 
									getString(R.string.token_client_id), 
									getString(R.string.token_client_secret), 
									getString(R.string.token_username), 
									getString(R.string.token_password)).get();
			
			if (accessToken != null && !accessToken.isEmpty()) {
				ParcelasRecargaTask parcelas_task = new ParcelasRecargaTask();
				parcelas = parcelas_task.execute(getString(R.string.origem), this.phoneResponse.getResposta().get("valor"), accessToken)
										.get();
				
				// Only status "S" counts as success. On failure, the response's own message is
				// preferred over the generic one.
				if(parcelas != null && parcelas.getStatus().equals("S")){
					
					// The payload is read as a list of maps keyed parcela and valorParcela. A map
					// with parcela "2" and valorParcela "10,00" becomes the entry "2 10,00".
					ArrayList<HashMap<String, String>> list_parcelas = (ArrayList<HashMap<String, String>>) parcelas.getResposta();
					
					// The array is sized to the list and filled in order, so each spinner position
					// matches the server's list order.
					dataArray = new String[list_parcelas.size()];
					int cont = 0;
			        for(HashMap<String, String> parcela_x : list_parcelas){

			        	dataArray[cont] = parcela_x.get("parcela") + " " + parcela_x.get("valorParcela");
			        	
			        	cont++;
					}
				}else{
					AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao),
							parcelas != null ? parcelas.getMensagem() : getString(R.string.activity_geral_servidorProblema),
							getResources().getColor(R.color.vermelho));
				}
			}else{
				AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao),
						getString(R.string.activity_geral_servidorProblema),
						getResources().getColor(R.color.vermelho));
			}
		} catch (InterruptedException e1) {
			// An interrupted wait returns the array as it stands, without a dialog.
			Log.e("Erro", e1.toString());
		} catch (ExecutionException e1) {
			Log.e("Erro", e1.toString());
			AppUtils.showMessageDialog(this, getString(R.string.activity_geral_atencao),
					getString(R.string.activity_geral_servidorProblema),
					getResources().getColor(R.color.vermelho));
		}
		
		return dataArray;
	}

	@Override
	public void onBackPressed() {
		// Returns to the value screen with the same three extras this screen received, so that
		// screen can rebuild its state. This screen then finishes.
		Intent intent = new Intent(getApplicationContext(), RecargaValorActivity.class);

		intent.putExtra("usuarioLogado", loggedUser);
		intent.putExtra("lista", favoritePhones);
		intent.putExtra("respostaValidaTelefone",this.phoneResponse);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MultiDex.install(this);
		setContentView(R.layout.activity_pre_cartao_credito_recarga);
		handler = new Handler();

		cardNumberInput = (EditText) findViewById(R.id.etNumeroCartao);
		cvvInput = (EditText) findViewById(R.id.etCodigoVereificador);
		phoneText = (TextView) findViewById(R.id.tvTelefone);
		holderText = (TextView) findViewById(R.id.tvTitular);
		planText = (TextView) findViewById(R.id.tvPlano);
		valueText = (TextView) findViewById(R.id.tvValor);
		durationText = (TextView) findViewById(R.id.tvDuracao);
		Button checkButton = (Button) findViewById(R.id.cadastro_proximo);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		this.validationResponse = new Resposta();

		this.cardNumberInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(cardNumberInput, InputMethodManager.SHOW_IMPLICIT);

		// The mask groups the card digits in fours. The field therefore holds spaces, which
		// PhoneFormatter.unmask strips before validation and submission.
		this.cardNumberWatcher = new PhoneMaskWatcher("#### #### #### ####", cardNumberInput);
		this.cardNumberInput.addTextChangedListener(cardNumberWatcher);

		// The verifier field allows up to four digits, and validateCardForm decides whether three
		// or four are right for the chosen brand.
		this.cvvWatcher = new PhoneMaskWatcher("####", cvvInput);
		this.cvvInput.addTextChangedListener(cvvWatcher);

		// All three extras come from the previous screen. phoneResponse must be present, because
		// the summary texts below and every web call read its map.
		Bundle bundle = this.getIntent().getExtras();
		this.loggedUser = (Usuario) bundle.get("usuarioLogado");
		this.phoneResponse = (Resposta) bundle.get("respostaValidaTelefone");
		this.favoritePhones = (ArrayList<TelefoneFavoritoRecarga>) this.getIntent().getExtras().getSerializable("lista");

		phoneText.setText("Telefone: "
				+ PhoneFormatter.format("(##)#########", this.phoneResponse.getResposta().get("numeroTelefone")));
		planText.setText("Plano: " + this.phoneResponse.getResposta().get("nomePlano"));
		holderText.setText("Titular: " + this.phoneResponse.getResposta().get("nomeAssinante"));
		// ",00" is appended, so the map's valor is shown as a whole amount.
		valueText.setText("Valor R$ " + this.phoneResponse.getResposta().get("valor") + ",00");
		// An empty duracao hides the validity line. Both dialogs apply the same rule through
		// length() > 0.
		durationText.setText(!this.phoneResponse.getResposta().get("duracao").isEmpty() ? "Validade: " + this.phoneResponse.getResposta().get("duracao") + " Dias"
				: "");

		monthSpinner = (Spinner) findViewById(R.id.spMes);
		yearSpinner = (Spinner) findViewById(R.id.spAno);
		paymentSpinner = (Spinner) findViewById(R.id.spPagamento);
		brandSpinner = (Spinner) findViewById(R.id.spBandeira);
		brandImage = (ImageView) findViewById(R.id.imagem);

		// The logo order fixes the spinner positions. The brand listener maps those positions to
		// names and codes, and preferences store the position itself, so reordering logos means
		// updating both.
		ArrayList<ItemImagemBean> itemImagemBean = new ArrayList<ItemImagemBean>();
		itemImagemBean.add(new ItemImagemBean(R.drawable.visa_logo, ""));
		itemImagemBean.add(new ItemImagemBean(R.drawable.mastercard_logo, ""));
		itemImagemBean.add(new ItemImagemBean(R.drawable.elo_logo, ""));
		itemImagemBean.add(new ItemImagemBean(R.drawable.amex_logo, ""));
		itemImagemBean.add(new ItemImagemBean(R.drawable.diners_logo, ""));
		itemImagemBean.add(new ItemImagemBean(R.drawable.discover_logo, ""));
		itemImagemBean.add(new ItemImagemBean(R.drawable.aura_logo, ""));
		itemImagemBean.add(new ItemImagemBean(R.drawable.jcb_logo, ""));

		ItemImagemAdapter adapterItemImagem = new ItemImagemAdapter(this, R.layout.spinner_imagem, R.id.textImagem,
				itemImagemBean);

		brandSpinner.setAdapter(adapterItemImagem);

		brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int index, long id) {
				// Each position sets a brand name and a code that is one higher than the index;
				// for example, index 3 sets code "4". The name is what validateCardForm and
				// processPayment receive.
				if (index == 0) {
					selectedBrand = "VISA";
					selectedBrandCode = "1";
				}
				if (index == 1) {
					selectedBrand = "MASTERCARD";
					selectedBrandCode = "2";
				}
				if (index == 2) {
					selectedBrand = "CIELO_ELO";
					selectedBrandCode = "3";
				}
				if (index == 3) {
					selectedBrand = "AMEX";
					selectedBrandCode = "4";
				}
				if (index == 4) {
					selectedBrand = "DINERS";
					selectedBrandCode = "5";
				}
				if (index == 5) {
					selectedBrand = "DISCOVER";
					selectedBrandCode = "6";
				}
				if (index == 6) {
					selectedBrand = "AURA";
					selectedBrandCode = "7";
				}
				if (index == 7) {
					selectedBrand = "JCB";
					selectedBrandCode = "8";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// anos holds a placeholder plus 21 years, and meses holds a placeholder plus 12 months,
		// which matches the loop bounds below.
		String anos[] = new String[22];
		String meses[] = new String[13];
		// the installments come from the web service: loaded on a worker thread, set on the main thread
		new Thread() {
			public void run() {
				final String[] parcelas = loadInstallments();
				runOnUiThread(new Runnable() {
					public void run() {
						paymentSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner,
								R.id.spCombo, parcelas));
					}
				});
			}
		}.start();
		
		Calendar calendar = GregorianCalendar.getInstance();
		anos[0] = "Ano";
		// With the current year Y, the array becomes "Ano", Y, Y+1, …, Y+20, using indexes 1 to
		// 21.
		for (int i = 0; i <= 20; i++) {
			anos[i + 1] = String.valueOf(calendar.get(Calendar.YEAR) + i);
		}

		meses[0] = "Mês";
		for (int i = 0; i < 12; i++) {
			// Single digits are zero-padded: i = 0 gives "01", and i = 11 gives "12".
			meses[i + 1] = String.valueOf(i + 1).length() == 1 ? "0" + String.valueOf(i + 1) : String.valueOf(i + 1);
		}

		ArrayAdapter<String> adpYear = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner,
				R.id.spCombo, anos);
		ArrayAdapter<String> adpMonth = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner,
				R.id.spCombo, meses);

		yearSpinner.setAdapter(adpYear);
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				selectedYear = arg0.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		monthSpinner.setAdapter(adpMonth);
		monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				selectedMonth = arg0.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				selectedPayment = arg0.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		this.confirmResponse = new Resposta();
		// Restores the card number as it was typed, spaces included. setSelection triggers the
		// brand listener, so selectedBrand follows the restored position.
		this.cardNumberInput.setText(prefs.getString("numeroCartao", ""));
		this.brandSpinner.setSelection(prefs.getInt("bandeiraSelecionada", 0));

		checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The card number is checked without its mask spaces. The other values come from
				// the spinner fields set by the listeners.
				String mensagemVerificacao = validateCardForm(PhoneFormatter.unmask(cardNumberInput.getText()
						.toString()), cvvInput.getText().toString(), selectedMonth, selectedYear, selectedBrand,
						selectedPayment);
				if (mensagemVerificacao.length() > 0) {
					AppUtils.showMessageDialog(RecargaCartaoCreditoActivity.this,
							getString(R.string.activity_geral_atencao),
							mensagemVerificacao,
							getResources().getColor(R.color.vermelho));
					
				}else{
					// The dialog is not cancelable, so the user cannot act on the form while the
					// status check runs.
					progressDialog = ProgressDialog.show(RecargaCartaoCreditoActivity.this, "", "Validando dados...");
					progressDialog.setCancelable(false);
					// onPause clears the field while the task may still run: the task dismisses its own dialog
					final ProgressDialog validandoDialog = progressDialog;
	
					// The card number and brand position are saved before the server call, whether
					// or not the check succeeds.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("numeroCartao", cardNumberInput.getText().toString());
					editor.putInt("bandeiraSelecionada", brandSpinner.getSelectedItemPosition());
					editor.apply();
					
					new AsyncTask<Void, Void, Boolean>() {
	
						@Override
						protected Boolean doInBackground(Void... params) {
	
							// This start time sets a minimum visible duration for the progress
							// dialog on success; failures return as soon as the call ends.
							long tempoThread = System.currentTimeMillis();
	
							RecargaCartaoCreditoActivity.this.validationResponse = RecargaCartaoCreditoActivity.this
									.checkPhoneStatus();
							// Any status other than "S", including null, is treated as failure.
							boolean result = "S".equals(RecargaCartaoCreditoActivity.this.validationResponse.getStatus());
	
							// on success, keep the progress dialog visible for at least 1.5 s
							while (result && (System.currentTimeMillis() - tempoThread < 1500)) {
	
								try {
	
									Thread.sleep(100);
								} catch (InterruptedException e) {
	
									Log.e("Erro :: ", "thread interrupted", e);
								}
							}
	
							validandoDialog.dismiss();
	
							return result;
						}
	
						protected void onPostExecute(Boolean result) {
	
							// On success, a confirmation dialog summarizes the phone, the holder,
							// the chosen installment and the validity.
							if (result) {
	
								AlertDialog.Builder builder = new AlertDialog.Builder(RecargaCartaoCreditoActivity.this,
										R.style.DialogeTheme);
								LayoutInflater inflater = LayoutInflater.from(RecargaCartaoCreditoActivity.this);
								View view = inflater.inflate(R.layout.dialog_confirma, null);
	
								TextView holder = (TextView) view.findViewById(R.id.dialog_vender_credito_telConf);
								TextView payment = (TextView) view.findViewById(R.id.dialog_vender_credito_valorConf);
	
								holder.setTextSize(20);
								payment.setTextSize(20);
	
								TextView tvTitulo = (TextView) view.findViewById(R.id.tvTituloConf);
								tvTitulo.setText("Confirma os Dados?");
	
								String datos_tel = "Pré-Pago: "
										+ PhoneFormatter.format("(##)#########", RecargaCartaoCreditoActivity.this.phoneResponse
												.getResposta().get("numeroTelefone"))
										+ "\nTitular: "
										+ RecargaCartaoCreditoActivity.this.phoneResponse.getResposta()
												.get("nomeAssinante");
	
								holder.setText(datos_tel);
	
								// Validity text is added only when duracao is non-empty, as in the
								// summary on screen.
								String duration = RecargaCartaoCreditoActivity.this.phoneResponse.getResposta().get(
										"duracao").length() > 0 ? "\n\nValidade: "
										+ RecargaCartaoCreditoActivity.this.phoneResponse.getResposta().get("duracao")
										+ " Dias" : "";
	
								String datos_pag = "Pagamento: " + RecargaCartaoCreditoActivity.this.selectedPayment + duration;
	
								payment.setText(datos_pag);
	
								builder.setView(view);
								// Confirming starts the payment phase with its own non-cancelable
								// progress dialog and a second AsyncTask.
								builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
	
									public void onClick(DialogInterface dialog, int which) {
	
										RecargaCartaoCreditoActivity.this.progressDialog = ProgressDialog.show(
												RecargaCartaoCreditoActivity.this, "", "Aguarde! Realizando operação...");
										RecargaCartaoCreditoActivity.this.progressDialog.setCancelable(false);
										// onPause clears the field while the payment may still run
										final ProgressDialog pagamentoDialog = RecargaCartaoCreditoActivity.this.progressDialog;
	
										new AsyncTask<Void, Void, Boolean>() {
	
											@Override
											protected Boolean doInBackground(Void... params) {
	
												long tempoThread = System.currentTimeMillis();
	
												// processPayment always returns a Resposta, so
												// reading getStatus here does not depend on a server
												// reply.
												RecargaCartaoCreditoActivity.this.confirmResponse = RecargaCartaoCreditoActivity.this
														.processPayment();
												boolean result = "S".equals(RecargaCartaoCreditoActivity.this.confirmResponse.getStatus());
	
												// on success, keep the progress dialog visible for at least 1.5 s
												while (result && (System.currentTimeMillis() - tempoThread < 1500)) {
	
													try {
	
														Thread.sleep(100);
													} catch (InterruptedException e) {
	
														Log.e("Erro :: ", "thread interrupted", e);
													}
												}
	
												pagamentoDialog.dismiss();
	
												return result;
											}
	
											protected void onPostExecute(Boolean result) {
	
												// The success dialog reuses the confirmation layout
												// with a green header and appends the server's
												// message to the payment text.
												if (result) {
	
													AlertDialog.Builder builder = new AlertDialog.Builder(
															RecargaCartaoCreditoActivity.this, R.style.DialogeTheme);
													LayoutInflater inflater = LayoutInflater
															.from(RecargaCartaoCreditoActivity.this);
													View view = inflater.inflate(R.layout.dialog_confirma, null);
	
													LinearLayout imgConf = (LinearLayout) view.findViewById(R.id.main_topo);
													imgConf.setBackgroundColor(getResources().getColor(R.color.verde_sucesso));
	
													TextView holder = (TextView) view
															.findViewById(R.id.dialog_vender_credito_telConf);
													TextView payment = (TextView) view
															.findViewById(R.id.dialog_vender_credito_valorConf);
	
													TextView promo = (TextView) view
															.findViewById(R.id.dialog_vender_credito_promocao);
													promo.setTextSize(20);
													holder.setTextSize(20);
													payment.setTextSize(20);
	
													builder.setView(view);
													builder.setPositiveButton("Nova Recarga",
															new DialogInterface.OnClickListener() {
	
																@Override
																public void onClick(DialogInterface dialog, int which) {
	
																	Intent intent;
																	// Users with saved favorites go to the favorite
																	// list; otherwise they go to the favorite
																	// registration screen. The user and the list travel
																	// as extras either way.
																	if (favoritePhones != null && favoritePhones.size() > 0) {
																		intent = new Intent(getApplicationContext(),
																				TelefoneFavoritoListaActivity.class);
																	} else {
																		intent = new Intent(getApplicationContext(),
																				TelefoneFavoritoCadastroActivity.class);
																	}
	
																	intent.putExtra("usuarioLogado", loggedUser);
																	intent.putExtra("lista", favoritePhones);
																	RecargaCartaoCreditoActivity.this.finish();
																	startActivity(intent);
																}
	
															});
													// The Menu button leaves for the main menu, carrying
													// only the logged user.
													builder.setNegativeButton("Menu", new DialogInterface.OnClickListener() {
	
														@Override
														public void onClick(DialogInterface dialog, int which) {
	
															Intent intent = new Intent(getApplicationContext(),
																	MenuNovoActivity.class);
															intent.putExtra("usuarioLogado", loggedUser);
															RecargaCartaoCreditoActivity.this.finish();
															startActivity(intent);
														}
													});
													TextView tvTitulo = (TextView) view.findViewById(R.id.tvTituloConf);
													tvTitulo.setText("Sucesso no Pagamento");
	
													String datos_tel = "Pré-Pago: "
															+ PhoneFormatter.format(
																	"(##)#########",
																	RecargaCartaoCreditoActivity.this.phoneResponse
																			.getResposta().get("numeroTelefone"))
															+ "\nTitular: "
															+ RecargaCartaoCreditoActivity.this.phoneResponse
																	.getResposta().get("nomeAssinante");
													holder.setText(datos_tel);
	
													String duration = RecargaCartaoCreditoActivity.this.phoneResponse
															.getResposta().get("duracao").length() > 0 ? "\n\nValidade: "
															+ RecargaCartaoCreditoActivity.this.phoneResponse
																	.getResposta().get("duracao") + " Dias" : "";
	
													String datos_pag = "Pagamento: "
															+ RecargaCartaoCreditoActivity.this.selectedPayment
															+ duration
															+ "\n"
															+ RecargaCartaoCreditoActivity.this.confirmResponse
																	.getMensagem();
	
													payment.setText(datos_pag);
	
													builder.show();
												} else {
													// The generic server-problem text is the default. A
													// status of "N" replaces it with the response
													// message, or with a fixed retry text when that
													// message is null.
													String title = getString(R.string.activity_geral_atencao);
													String message = getString(R.string.activity_geral_servidorProblema);
	
													if (RecargaCartaoCreditoActivity.this.confirmResponse != null
															&& RecargaCartaoCreditoActivity.this.confirmResponse.getStatus() != null
															&& RecargaCartaoCreditoActivity.this.confirmResponse.getStatus()
																	.equals("N")) {
														title = getString(R.string.activity_geral_atencao);
														if (RecargaCartaoCreditoActivity.this.confirmResponse.getMensagem() != null) {
															message = RecargaCartaoCreditoActivity.this.confirmResponse
																	.getMensagem();
														} else {
															message = "Ocorreu um problema, tente novamente!";
														}
													}
	
													AppUtils.showMessageDialog(
															RecargaCartaoCreditoActivity.this,
															title,
															message,
															getResources().getColor(R.color.vermelho));
												}
											}
	
										}.execute(null, null, null);
	
									}
								});
								// Cancel only closes the dialog, so the form stays filled and can
								// be submitted again.
								builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	
									public void onClick(DialogInterface dialog, int which) {
	
									}
								});
	
								builder.show();
							} else {
								// Same message choice as the payment failure, applied to the
								// status check result.
								String title = getString(R.string.activity_geral_atencao);
								String message = getString(R.string.activity_geral_servidorProblema);
								if (RecargaCartaoCreditoActivity.this.validationResponse != null
										&& RecargaCartaoCreditoActivity.this.validationResponse.getStatus() != null
										&& RecargaCartaoCreditoActivity.this.validationResponse.getStatus().equals("N")) {
	
									title = getString(R.string.activity_geral_atencao);
									if (RecargaCartaoCreditoActivity.this.validationResponse.getMensagem() != null) {
										message = RecargaCartaoCreditoActivity.this.validationResponse.getMensagem();
									} else {
										message = "Ocorreu um problema, tente novamente!";
									}
								}
	
								AppUtils.showMessageDialog(RecargaCartaoCreditoActivity.this, title, message,
										getResources().getColor(R.color.vermelho));
							}
						}
	
					}.execute(null, null, null);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The dialog is dismissed on destroy as well as on pause. The running tasks dismiss their
		// own captured reference.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Clearing the field here is the reason the tasks dismiss a captured final reference
		// instead of progressDialog.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}
}
