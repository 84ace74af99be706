// Stand-in for the operator's web service, for the tests and the start command: NOT the real
// server. Holds the in-memory data (loaded from stubs/server/seed.json, reloaded by stub/reset) and
// computes every answer from the request and that data. Sign-in (token, login) and the card payment
// are stand-ins: the payment answers unpaid unless a test sets it to approve (stub/pagamento). A
// test can also slow every answer (stub/atraso), make one path fail as a server would (stub/falha)
// or let one path do its work and send back an answer the app can't read (stub/ilegivel).
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

final class Operadora {

    // ---- seed layout (unknown keys fail the load) -------------------------------------------

    static final class Seed {
        public String sobre, pacote;
        public int versaoMinima, valorMinimoRecarga, valorMaximoRecarga;
        public BigDecimal valorLivreSemana;
        public List<Cliente> clientes = new ArrayList<>();
        public List<Linha> linhas = new ArrayList<>();
        public List<UsuarioWeb> usuarios = new ArrayList<>();
        public List<Pacote> pacotesDados = new ArrayList<>();
        public List<Cartao> cartoes = new ArrayList<>();
        public List<Recarga> recargas = new ArrayList<>();
    }

    static final class Cliente { public String clientId, clientSecret, username, password; }

    /** A line (telefone as digits). The first of a user's inscricoes is the user's main line. */
    static final class Linha {
        public String telefone, inscricao, titular, plano, tipoAssinatura, livreSemana;
        public boolean prePago, movel, transacaoPendente;
        public BigDecimal saldo = BigDecimal.ZERO;
        public Integer validadeDias;
        LocalDate expiracao;
        BigDecimal movimento;
    }

    static final class UsuarioWeb {
        public int numWebUsuario;
        public String nome, email, cpf, cnpj, senha;
        public List<String> inscricoes = new ArrayList<>();
        public List<Favorito> favoritos = new ArrayList<>();
    }

    static final class Favorito { public String telefone, apelido; }

    static final class Pacote { public String quantidade, valor; }

    static final class Cartao { public String codigo; public int valor; public boolean usado; }

    /** A top-up; numWebUsuario is the payer (card) or the line's owner (physical card). */
    static final class Recarga {
        public Integer numWebUsuario;
        public String telefone, data, tipo, bandeira, protocolo;
        public BigDecimal valor;
        public int parcelas = 1;
    }

    record Answer(int code, Object body) { }

    private record Route(String method, boolean token, Function<Map<String, String>, Object> handler) { }

    private record Sms(int numSms, String codigo) { }

    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter ISO_DIA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MOMENTO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Path seedFile;
    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private Seed data;
    private boolean aprovarPagamento;
    /** Milliseconds the server waits before each answer to the app (stub/atraso); 0 after a reset. */
    volatile long atraso;
    /** Paths that answer as a failing server (stub/falha) until a reset. */
    private final Set<String> falhas = new HashSet<>();
    /** Paths that do their work but answer with text that isn't their JSON (stub/ilegivel) until a reset. */
    private final Set<String> ilegiveis = new HashSet<>();
    private int smsSeq, protocoloSeq;

    Operadora(Path seedFile) {
        this.seedFile = seedFile;
        load();
        route("POST", "oauth/token", false, this::token);
        route("GET", "versaoApp/validarVersaoApp", false, this::versao);
        route("POST", "envioSms/enviarCodigo", true, this::enviarSms);
        route("POST", "envioSms/validarCodigo", true, this::validarSms);
        route("GET", "inscricao/consultaInscricaoTelefone", true, this::consultaInscricao);
        route("GET", "usuario/dadosUsuario", true, this::dadosUsuario);
        route("POST", "usuario/login", true, this::login);
        route("POST", "usuario/enviarEmailRecargaProtocolo", true, this::enviarEmail);
        route("GET", "telefoneFavoritoRecarga/listarTelefoneFavoritoJSON", true, this::listarFavoritos);
        route("GET", "telefoneFavoritoRecarga/validarTelefoneFavorito", true, this::validarFavorito);
        route("POST", "telefoneFavoritoRecarga/cadastrarTelefoneFavorito", true, this::cadastrarFavorito);
        route("POST", "telefoneFavoritoRecarga/desativarTelefoneFavorito", true, this::desativarFavorito);
        route("GET", "transacaoRecargaCartaoCredito/verificarTransacaoEmAndamento", true, this::transacaoEmAndamento);
        route("GET", "transacaoRecargaCartaoCredito/validarValorRecarga", true, this::validarValor);
        route("POST", "transacaoRecargaCartaoCredito/parcelasDaRecarga", true, this::parcelas);
        route("GET", "transacaoRecargaCartaoCredito/efetuarTransacaoPayzen", true, this::pagamento);
        route("POST", "transacaoRecargaCartaoCredito/listarRecargasEfetuadasNovo", true, this::extrato);
        route("GET", "produtos/superInternet/consultaSuperInternet", true, this::superInternet);
        route("GET", "produtos/superRecarga/consultaSuperRecarga", true, this::superRecarga);
        route("GET", "produtos/livreSemana/geraOSAtivacaoLivreSemana", true, this::livreSemana);
        route("POST", "produtos/pacoteDados/novoPacoteDados", true, this::novoPacote);
        route("POST", "extrato/saldoPrePagoJSON", true, this::saldo);
        route("POST", "extrato/listaPacoteDadosJSON", true, this::pacotes);
        route("GET", "recargaFisica/verificarClientePrePago", true, this::clientePrePago);
        route("GET", "recargaFisica/valorCartao", true, this::valorCartao);
        route("GET", "recargaFisica/dadosAssinante", true, this::dadosAssinante);
        route("POST", "recargaFisica/transferirCartao", true, this::transferirCartao);
        // control calls for the tests (never called by the app)
        route("GET", "stub/codigoSms", false, this::stubCodigoSms);
        route("POST", "stub/pagamento", false, this::stubPagamento);
        route("POST", "stub/falha", false, p -> {
            falhas.add(texto(p.get("caminho")));
            return map("caminho", texto(p.get("caminho")));
        });
        route("POST", "stub/ilegivel", false, p -> {
            ilegiveis.add(texto(p.get("caminho")));
            return map("caminho", texto(p.get("caminho")));
        });
        route("POST", "stub/atraso", false, p -> {
            atraso = Long.parseLong(texto(p.get("ms")));
            return map("ms", String.valueOf(atraso));
        });
        route("POST", "stub/reset", false, p -> {
            load();
            return resposta("S", "Dados iniciais recarregados.", null);
        });
    }

    private void route(String method, String path, boolean token, Function<Map<String, String>, Object> handler) {
        routes.put(path, new Route(method, token, handler));
    }

    synchronized Answer answer(String method, String path, Map<String, String> params) {
        Route route = routes.get(path);
        if (route == null) return new Answer(404, resposta("N", "Recurso não encontrado.", null));
        if (falhas.contains(path)) return new Answer(500, resposta("N", "Erro interno do stand-in.", null));
        if (!route.method().equals(method)) {
            return new Answer(405, resposta("N", "Método " + method + " não permitido.", null));
        }
        if (route.token() && !tokens.containsKey(params.getOrDefault("access_token", ""))) {
            return new Answer(401, map("error", "invalid_token", "error_description", "Token de acesso inválido ou ausente."));
        }
        Object body = route.handler().apply(params);
        if (ilegiveis.contains(path)) return new Answer(200, "resposta ilegível");
        return body instanceof Answer a ? a : new Answer(200, body);
    }

    private void load() {
        try {
            data = json.readValue(seedFile.toFile(), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException("seed " + seedFile, e);
        }
        for (Linha l : data.linhas) {
            l.expiracao = l.validadeDias == null ? null : LocalDate.now().plusDays(l.validadeDias);
        }
        sms.clear();
        aprovarPagamento = false;
        atraso = 0;
        falhas.clear();
        ilegiveis.clear();
        smsSeq = 1000;
        protocoloSeq = 0;
    }

    // ---- sign-in stand-ins ---------------------------------------------------------------------

    private Object token(Map<String, String> p) {
        for (Cliente c : data.clientes) {
            if ("password".equals(p.get("grant_type")) && c.clientId.equals(p.get("client_id"))
                    && c.clientSecret.equals(p.get("client_secret")) && c.username.equals(p.get("username"))
                    && c.password.equals(p.get("password"))) {
                byte[] bytes = new byte[24];
                random.nextBytes(bytes);
                String token = HexFormat.of().formatHex(bytes);
                tokens.put(token, c.clientId);
                return map("access_token", token, "token_type", "bearer", "expires_in", "43199");
            }
        }
        return new Answer(401, map("error", "invalid_client", "error_description", "Credenciais do cliente inválidas."));
    }

    private Object versao(Map<String, String> p) {
        int code;
        try {
            code = Integer.parseInt(p.getOrDefault("versionCode", "").trim());
        } catch (NumberFormatException e) {
            return resposta("N", "Versão do aplicativo inválida.", null);
        }
        if (!data.pacote.equals(p.get("pacote"))) return resposta("N", "Aplicativo não reconhecido pela operadora.", null);
        if (code < data.versaoMinima) {
            return resposta("N", "Há uma nova versão do aplicativo. Atualize-o na loja para continuar.", null);
        }
        return resposta("S", "Versão atualizada.", null);
    }

    private Object enviarSms(Map<String, String> p) {
        Linha l = porTelefone(p.get("numCelular"));
        if (l == null) return resposta("N", "Número não encontrado. Informe o celular de uma linha da operadora.", null);
        if (!l.movel) return resposta("N", "Informe o número de um celular: o código é enviado por SMS.", null);
        if (dono(l) == null) {
            return resposta("N", "Este celular não tem cadastro na área do cliente. Entre com login e senha.", null);
        }
        Sms enviado = new Sms(++smsSeq, String.format("%06d", random.nextInt(1_000_000)));
        sms.put(l.telefone, enviado);
        return resposta("S", "Código enviado por SMS para " + formatado(l.telefone) + ".",
                map("numSms", String.valueOf(enviado.numSms())));
    }

    private Object validarSms(Map<String, String> p) {
        String celular = digitos(p.get("numCelular"));
        Sms enviado = sms.get(celular);
        if (enviado == null) {
            return resposta("N", "Nenhum código foi enviado para este número. Solicite um novo código.", null);
        }
        if (!String.valueOf(enviado.numSms()).equals(texto(p.get("numSms"))) || !enviado.codigo().equals(texto(p.get("codigo")))) {
            return resposta("N", "Código inválido. Confira o código recebido por SMS.", null);
        }
        sms.remove(celular);
        return resposta("S", "Código validado.", map("numCelular", celular));
    }

    private Object consultaInscricao(Map<String, String> p) {
        Linha l = porTelefone(p.get("numTelefone"));
        if (l == null) return resposta("N", "Telefone não encontrado na operadora.", null);
        return resposta("S", "Inscrição encontrada.", map("inscricao", l.inscricao, "numTelefone", l.telefone));
    }

    private Object dadosUsuario(Map<String, String> p) {
        String tipo = texto(p.get("tipoLogin"));
        UsuarioWeb u = porLogin(p.get("login"), tipo);
        if (u == null) return map("codMsg", "1", "msg", "Nenhum usuário da área do cliente para este login.");
        return usuario(u, linhaDoLogin(u, p.get("login"), tipo), tipo);
    }

    private Object login(Map<String, String> p) {
        String tipo = texto(p.get("tipoLogin"));
        String login = p.get("login");
        UsuarioWeb u = porLogin(login, tipo);
        if (u == null) {
            boolean linhaSemCadastro = ("T".equals(tipo) && porTelefone(login) != null)
                    || ("I".equals(tipo) && porInscricao(login) != null);
            if (linhaSemCadastro) {
                return map("codMsg", "2", "msg", "Esta linha ainda não tem cadastro na área do cliente. Deseja se cadastrar?");
            }
            return map("codMsg", "1", "msg", "Usuário não encontrado.");
        }
        if (!u.senha.equals(p.get("senha"))) return map("codMsg", "3", "msg", "Senha incorreta.");
        return usuario(u, linhaDoLogin(u, login, tipo), tipo);
    }

    /** A bean/Usuario: only properties the app's Usuario/UsuarioAC/Inscricao beans have. */
    private Map<String, Object> usuario(UsuarioWeb u, Linha principal, String tipoLogin) {
        Map<String, Object> m = obj("numWebUsuario", u.numWebUsuario, "nomPessoa", u.nome, "codEmail", u.email,
                "numTelefone", principal == null ? null : principal.telefone,
                "numInscricao", principal == null ? null : principal.inscricao,
                "nomPlano", principal == null ? null : principal.plano,
                "codCpf", u.cpf, "codCnpj", u.cnpj, "cpfCnpj", u.cpf != null ? u.cpf : u.cnpj,
                "tipoPessoa", u.cpf != null ? "F" : "J", "tipoLogin", tipoLogin, "sigAcesso", "APP",
                "codUsuario", String.valueOf(u.numWebUsuario), "logado", Boolean.TRUE, "indPrimeiroAcesso", "N");
        List<Object> ativas = new ArrayList<>(), celPre = new ArrayList<>(), celPos = new ArrayList<>();
        List<Object> fixPre = new ArrayList<>(), fixPos = new ArrayList<>();
        for (Linha l : linhas(u)) {
            Map<String, Object> i = obj("numTelefone", l.telefone, "numInscricao", l.inscricao, "nomPlano", l.plano,
                    "tipo", l.prePago ? "PRE" : "POS", "tipoVozDados", l.movel ? "MOVEL" : "FIXO", "telFormatado", formatado(l.telefone));
            ativas.add(i);
            (l.movel ? (l.prePago ? celPre : celPos) : (l.prePago ? fixPre : fixPos)).add(i);
        }
        m.putAll(obj("listaInscricaoAtivas", ativas, "listaInscricaoCelPre", celPre, "listaInscricaoCelPos", celPos,
                "listaInscricaoFixPre", fixPre, "listaInscricaoFixPos", fixPos, "listaInscricaoBandaLarga", List.of()));
        return m;
    }

    // ---- favourites ----------------------------------------------------------------------------

    private Object listarFavoritos(Map<String, String> p) {
        UsuarioWeb u = usuarioWeb(p.get("numeroWebUsuario"));
        List<Object> lista = new ArrayList<>();
        if (u != null) {
            for (Favorito f : u.favoritos) {
                Linha l = porTelefone(f.telefone);
                lista.add(obj("numeroInscricao", l == null ? null : Integer.valueOf(l.inscricao), "numeroWebUsuario", u.numWebUsuario,
                        "telefone", f.telefone, "apelido", f.apelido, "ativado", "S"));
            }
        }
        return lista;
    }

    private Object validarFavorito(Map<String, String> p) {
        Linha l = porTelefone(p.get("numTelefone"));
        String recusa = recusaPrePago(l);
        if (recusa != null) return resposta("N", recusa, null);
        return resposta("S", "Assinante habilitado para recarga.", map("numeroInscricao", l.inscricao, "numeroTelefone", l.telefone,
                "nomePlano", l.plano, "nomeAssinante", l.titular, "tipoAssinatura", l.tipoAssinatura));
    }

    private Object cadastrarFavorito(Map<String, String> p) {
        UsuarioWeb u = usuarioWeb(p.get("numeroWebUsuario"));
        if (u == null) return resposta("N", "Usuário não encontrado.", null);
        Linha l = porTelefone(p.get("telefone"));
        if (recusaPrePago(l) != null) {
            return resposta("N", "O número de telefone não tem inscrição pré-paga na operadora!", null);
        }
        String apelido = texto(p.get("apelido"));
        for (Favorito f : u.favoritos) {
            if (f.telefone.equals(l.telefone)) {
                f.apelido = apelido;
                return resposta("S", "Telefone favorito atualizado.", map("numeroInscricao", l.inscricao));
            }
        }
        Favorito novo = new Favorito();
        novo.telefone = l.telefone;
        novo.apelido = apelido;
        u.favoritos.add(novo);
        return resposta("S", "Telefone cadastrado nos favoritos.", map("numeroInscricao", l.inscricao));
    }

    private Object desativarFavorito(Map<String, String> p) {
        UsuarioWeb u = usuarioWeb(p.get("numeroWebUsuario"));
        if (u == null) return resposta("N", "Usuário não encontrado.", null);
        String inscricao = texto(p.get("numeroInscricao"));
        boolean removido = u.favoritos.removeIf(f -> {
            Linha l = porTelefone(f.telefone);
            return l != null && l.inscricao.equals(inscricao);
        });
        return removido ? resposta("S", "Telefone removido dos favoritos.", map("numeroInscricao", inscricao))
                : resposta("N", "Este telefone não está entre os seus favoritos.", null);
    }

    // ---- top-up by credit card -----------------------------------------------------------------

    private Object transacaoEmAndamento(Map<String, String> p) {
        Linha l = porInscricao(p.get("numeroInscricao"));
        if (l == null) return resposta("N", "Inscrição não encontrada.", null);
        if (l.transacaoPendente) {
            return resposta("N", "Já existe uma recarga em andamento para o telefone " + formatado(l.telefone)
                    + ". Aguarde a conclusão antes de fazer outra.", null);
        }
        return resposta("S", "Nenhuma transação em andamento.", map("numeroInscricao", l.inscricao));
    }

    private Object validarValor(Map<String, String> p) {
        Linha l = porTelefone(p.get("numeroTelefone"));
        String recusa = recusaPrePago(l);
        if (recusa == null) recusa = recusaValor(valorInteiro(p.get("valor")));
        if (recusa != null) return resposta("N", recusa, null);
        return resposta("S", "Valor aceito.", map("duracao", String.valueOf(dias(valorInteiro(p.get("valor"))))));
    }

    private Object superInternet(Map<String, String> p) {
        Linha l = porInscricao(p.get("numInscricao"));
        if (l == null) return resposta("N", "Inscrição não encontrada.", null);
        if (!"81".equals(l.tipoAssinatura) && !"84".equals(l.tipoAssinatura)) {
            return resposta("N", "A inscrição não tem oferta de Internet Semanal.", null);
        }
        return resposta("S", "Internet Semanal: esta recarga renova 7 dias de internet do plano " + l.plano + ".",
                map("dias", "7"));
    }

    private Object superRecarga(Map<String, String> p) {
        Linha l = porInscricao(p.get("numInscricao"));
        if (l == null) return resposta("N", "Inscrição não encontrada.", null);
        if (!"16".equals(l.tipoAssinatura)) return resposta("N", "A inscrição não tem oferta de Super Recarga.", null);
        return resposta("S", "Super Recarga: o valor desta recarga vale em dobro para ligações e SMS.",
                map("bonus", "100%"));
    }

    private Object parcelas(Map<String, String> p) {
        BigDecimal valor = valorInteiro(p.get("valor"));
        if (valor == null || valor.signum() <= 0) return generica("N", "Valor da recarga inválido.", null);
        List<Object> lista = new ArrayList<>();
        // the form refuses an installment whose first word is "Forma": the placeholder entry
        lista.add(map("parcela", "Forma", "valorParcela", "de pagamento"));
        for (int n = 1; n <= maxParcelas(valor); n++) {
            lista.add(map("parcela", n + "x", "valorParcela", "de " + reais(valor.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP))));
        }
        return generica("S", "OK", lista);
    }

    private Object pagamento(Map<String, String> p) {
        Linha l = porTelefone(p.get("numeroTelefone"));
        String recusa = recusaPrePago(l);
        if (recusa != null) return resposta("N", recusa, null);
        if (!l.inscricao.equals(texto(p.get("numeroInscricao")))) {
            return resposta("N", "A inscrição não corresponde ao telefone informado.", null);
        }
        UsuarioWeb u = usuarioWeb(p.get("numeroWebUsuario"));
        if (u == null) return resposta("N", "Usuário não encontrado.", null);
        BigDecimal valor = valorInteiro(p.get("valorRecarga"));
        recusa = recusaValor(valor);
        if (recusa != null) return resposta("N", recusa, null);
        int parcelas;
        try {
            parcelas = Integer.parseInt(texto(p.get("parcelas")));
        } catch (NumberFormatException e) {
            parcelas = 0;
        }
        if (parcelas < 1 || parcelas > maxParcelas(valor)) {
            return resposta("N", "Forma de pagamento inválida para este valor.", null);
        }
        String cartao = digitos(p.get("numeroCartao"));
        String cvv = digitos(p.get("codigoVerificador"));
        if (cartao.length() < 13 || cartao.length() > 19 || cvv.length() < 3 || cvv.length() > 4) {
            return resposta("N", "Dados do cartão inválidos.", null);
        }
        try {
            LocalDate validade = LocalDate.of(Integer.parseInt(texto(p.get("ano"))), Integer.parseInt(texto(p.get("mes"))), 1);
            if (validade.isBefore(LocalDate.now().withDayOfMonth(1))) return resposta("N", "Cartão vencido.", null);
        } catch (RuntimeException e) {
            return resposta("N", "Validade do cartão inválida.", null);
        }
        if (l.transacaoPendente) {
            return resposta("N", "Já existe uma recarga em andamento para este telefone. Aguarde a conclusão.", null);
        }
        if (!aprovarPagamento) {
            // billing stand-in: no card is charged here; only a test's stub/pagamento approves
            return resposta("N", "Pagamento não autorizado pela operadora do cartão.", null);
        }
        Recarga r = creditar(l, valor, u.numWebUsuario, "CARTAO", texto(p.get("descricaoBandeira")), parcelas);
        return resposta("S", "Recarga efetuada. Protocolo: " + r.protocolo + ". Saldo atual: " + reais(l.saldo) + ".", null);
    }

    private Object extrato(Map<String, String> p) {
        UsuarioWeb u = usuarioWeb(p.get("numWebUsuario"));
        LocalDate inicio, fim;
        try {
            inicio = LocalDate.parse(texto(p.get("dataInicio")), DIA);
            fim = LocalDate.parse(texto(p.get("dataFim")), DIA);
        } catch (DateTimeParseException e) {
            return generica("N", "Período inválido: informe as datas como dd/mm/aaaa.", null);
        }
        if (u == null) return generica("N", "Usuário não encontrado.", null);
        List<Recarga> achadas = new ArrayList<>();
        for (Recarga r : data.recargas) {
            LocalDate dia = LocalDateTime.parse(r.data, MOMENTO).toLocalDate();
            if (Objects.equals(r.numWebUsuario, u.numWebUsuario) && !dia.isBefore(inicio) && !dia.isAfter(fim)) {
                achadas.add(r);
            }
        }
        achadas.sort((a, b) -> b.data.compareTo(a.data));
        List<Object> lista = new ArrayList<>();
        for (Recarga r : achadas) {
            LocalDateTime quando = LocalDateTime.parse(r.data, MOMENTO);
            Map<String, String> m = map("codProtocolo", r.protocolo, "codTid", "TID" + r.protocolo,
                    "dataPedido", quando.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                    "dataPedidoFormatado", quando.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")),
                    "desBandeira", r.bandeira,
                    "desTransacao", "FISICO".equals(r.tipo) ? "Recarga com cartão físico" : "Recarga com cartão de crédito",
                    "numAuthorization", r.protocolo.substring(Math.max(0, r.protocolo.length() - 6)),
                    "numFoneRecarga", r.telefone, "numFoneRecargaFormatado", formatado(r.telefone),
                    "numPedido", r.protocolo, "status", "Aprovada", "qtdParcelas", String.valueOf(r.parcelas),
                    "valorPedido", reais(r.valor));
            lista.add(m);
        }
        return generica("S", "OK", lista);
    }

    // ---- balance, data packages, weekly plan ---------------------------------------------------

    private Object saldo(Map<String, String> p) {
        Linha l = porTelefone(p.get("numTelefone"));
        if (l == null) return generica("N", "Telefone não encontrado na operadora.", null);
        if (!l.prePago) return generica("N", "O telefone " + formatado(l.telefone) + " não é pré-pago.", null);
        List<Object> lista = new ArrayList<>();
        String expira = l.expiracao == null ? "" : l.expiracao.format(ISO_DIA);
        String expiraFmt = l.expiracao == null ? "" : l.expiracao.format(DIA);
        // valorSaldo is a JSON number with a decimal point: the menu casts it to Double
        lista.add(obj("nomeSaldo", "Principal", "valorSaldo", l.saldo.doubleValue(), "valorSaldoFormatado", reais(l.saldo),
                "unidadeSaldo", "R$", "valorMovimentoFormatado", l.movimento == null ? reais(BigDecimal.ZERO)
                        : (l.movimento.signum() < 0 ? "- " : "+ ") + reais(l.movimento.abs()),
                "dataExpiracao", expira, "dataExpiracaoFormatado", expiraFmt));
        return generica("S", "OK", lista);
    }

    private Object pacotes(Map<String, String> p) {
        Linha l = porInscricao(p.get("numInscricao"));
        if (l == null) return generica("N", "Inscrição não encontrada.", null);
        if (!l.movel) return generica("N", "Pacotes de dados estão disponíveis somente para celulares.", null);
        List<Object> lista = new ArrayList<>();
        for (Pacote pacote : data.pacotesDados) {
            lista.add(map("quantidade", pacote.quantidade, "valor", pacote.valor));
        }
        return generica("S", "OK", lista);
    }

    private Object novoPacote(Map<String, String> p) {
        Linha l = porTelefone(p.get("numTelefone"));
        if (l == null) return resposta("N", "Telefone não encontrado na operadora.", null);
        if (!l.movel) return resposta("N", "Pacotes de dados estão disponíveis somente para celulares.", null);
        String mega = texto(p.get("qtdMega"));
        Pacote pacote = null;
        for (Pacote candidato : data.pacotesDados) {
            if (String.valueOf(Long.parseLong(candidato.quantidade) / 1024).equals(mega)) pacote = candidato;
        }
        if (pacote == null) return resposta("N", "Pacote de dados não encontrado.", null);
        BigDecimal valor = new BigDecimal(pacote.valor);
        if (l.prePago) {
            if (l.saldo.compareTo(valor) < 0) {
                return resposta("N", "Saldo insuficiente para o pacote de " + mega + " MB (" + reais(valor)
                        + "). Saldo atual: " + reais(l.saldo) + ".", null);
            }
            l.saldo = l.saldo.subtract(valor);
            l.movimento = valor.negate();
        }
        return resposta("S", "Pacote de " + mega + " MB contratado" + (l.prePago ? "." : ": cobrança na próxima fatura."),
                map("opcao", mega, "telefone", formatado(l.telefone), "valor", reais(valor), "camapnha", "Pacote de dados avulso"));
    }

    private Object livreSemana(Map<String, String> p) {
        Linha l = porInscricao(p.get("numInscricao"));
        if (l == null) return resposta("N", "Inscrição não encontrada.", null);
        if (!l.prePago || !l.movel) {
            return resposta("N", "O Livre Semana é oferecido somente para celulares pré-pagos.", null);
        }
        if (l.livreSemana != null) {
            return resposta("N", "Esta inscrição já aderiu ao Livre Semana (protocolo " + l.livreSemana + ").", null);
        }
        if (l.saldo.compareTo(data.valorLivreSemana) < 0) {
            return resposta("N", "Saldo insuficiente para aderir ao Livre Semana (" + reais(data.valorLivreSemana)
                    + "). Saldo atual: " + reais(l.saldo) + ".", null);
        }
        l.saldo = l.saldo.subtract(data.valorLivreSemana);
        l.movimento = data.valorLivreSemana.negate();
        l.livreSemana = novoProtocolo();
        return resposta("S", "Adesão ao Livre Semana realizada.", map("numProtocolo", l.livreSemana));
    }

    // ---- top-up by physical card ---------------------------------------------------------------

    private Object clientePrePago(Map<String, String> p) {
        Linha l = porTelefone(p.get("numTelefone"));
        String recusa = recusaPrePago(l);
        return recusa != null ? resposta("N", recusa, null)
                : resposta("S", "Cliente pré-pago.", map("numeroInscricao", l.inscricao));
    }

    private Object valorCartao(Map<String, String> p) {
        Cartao c = cartao(p.get("codigoCartao"));
        if (c == null) return resposta("N", "Código do cartão inválido.", null);
        if (c.usado) return resposta("N", "Este cartão já foi utilizado.", null);
        return resposta("S", "Cartão válido.", map("valorCartao", String.valueOf(c.valor)));
    }

    private Object dadosAssinante(Map<String, String> p) {
        Linha l = porTelefone(p.get("numTelefone"));
        if (l == null) return map("mensagem", "Assinante não encontrado.");
        return map("mensagem", "sucesso", "assinante", l.titular, "plano", l.plano);
    }

    private Object transferirCartao(Map<String, String> p) {
        Linha l = porTelefone(p.get("numTelefone"));
        String recusa = recusaPrePago(l);
        if (recusa != null) return resposta("N", recusa, null);
        Cartao c = cartao(p.get("codigoCartao"));
        if (c == null || c.usado) {
            return resposta("N", c == null ? "Código do cartão inválido." : "Este cartão já foi utilizado.", null);
        }
        c.usado = true;
        UsuarioWeb dono = dono(l);
        Recarga r = creditar(l, BigDecimal.valueOf(c.valor), dono == null ? null : dono.numWebUsuario, "FISICO", "CARTÃO FÍSICO", 1);
        return resposta("S", "Recarga efetuada.", map("saldoClientePrincipal", virgula(l.saldo),
                "dataExpiracaoSaldoPrincipal", l.expiracao.format(DIA), "numeroProtocolo", r.protocolo));
    }

    private Object enviarEmail(Map<String, String> p) {
        // no e-mail leaves the machine: true when the protocol is a recorded top-up and the address looks valid
        String email = texto(p.get("email"));
        boolean conhecido = data.recargas.stream().anyMatch(r -> r.protocolo.equals(texto(p.get("protocolo"))));
        return conhecido && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // ---- control calls -------------------------------------------------------------------------

    private Object stubCodigoSms(Map<String, String> p) {
        Sms enviado = sms.get(digitos(p.get("numCelular")));
        if (enviado == null) return new Answer(404, map("mensagem", "Nenhum código pendente para este número."));
        return map("codigo", enviado.codigo(), "numSms", String.valueOf(enviado.numSms()));
    }

    private Object stubPagamento(Map<String, String> p) {
        String aprovar = texto(p.get("aprovar"));
        if (!aprovar.equals("true") && !aprovar.equals("false")) {
            return new Answer(400, map("mensagem", "Use aprovar=true ou aprovar=false."));
        }
        aprovarPagamento = aprovar.equals("true");
        return map("aprovar", aprovar);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private Recarga creditar(Linha l, BigDecimal valor, Integer numWebUsuario, String tipo, String bandeira, int parcelas) {
        l.saldo = l.saldo.add(valor);
        l.movimento = valor;
        LocalDate nova = LocalDate.now().plusDays(dias(valor));
        if (l.expiracao == null || nova.isAfter(l.expiracao)) l.expiracao = nova;
        Recarga r = new Recarga();
        r.numWebUsuario = numWebUsuario;
        r.telefone = l.telefone;
        r.valor = valor;
        r.data = LocalDateTime.now().format(MOMENTO);
        r.tipo = tipo;
        r.bandeira = bandeira;
        r.parcelas = parcelas;
        r.protocolo = novoProtocolo();
        data.recargas.add(r);
        return r;
    }

    private String novoProtocolo() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", ++protocoloSeq);
    }

    /** Days of validity a top-up of this value gives (also the "duracao" of validarValorRecarga). */
    private static int dias(BigDecimal valor) {
        return valor.compareTo(BigDecimal.valueOf(20)) < 0 ? 30 : valor.compareTo(BigDecimal.valueOf(50)) < 0 ? 60 : 90;
    }

    /** One installment per R$ 20,00, at most three. */
    private static int maxParcelas(BigDecimal valor) {
        return Math.max(1, Math.min(3, valor.intValue() / 20));
    }

    private String recusaPrePago(Linha l) {
        if (l == null) return "Assinante não habilitado: o número não é uma linha da operadora.";
        if (!l.prePago || !l.movel) {
            return "Assinante não habilitado: o telefone " + formatado(l.telefone) + " não é um celular pré-pago.";
        }
        return null;
    }

    private String recusaValor(BigDecimal valor) {
        if (valor == null) return "Valor inválido: informe um valor em reais, sem centavos.";
        if (valor.compareTo(BigDecimal.valueOf(data.valorMinimoRecarga)) < 0
                || valor.compareTo(BigDecimal.valueOf(data.valorMaximoRecarga)) > 0) {
            return "O valor da recarga deve ficar entre " + reais(BigDecimal.valueOf(data.valorMinimoRecarga)) + " e "
                    + reais(BigDecimal.valueOf(data.valorMaximoRecarga)) + ".";
        }
        return null;
    }

    /** Whole reais: "20", "20,00" or "20.00"; null when not a whole number. */
    private static BigDecimal valorInteiro(String text) {
        try {
            BigDecimal v = new BigDecimal(texto(text).replace(',', '.'));
            return v.stripTrailingZeros().scale() <= 0 ? v.setScale(0, RoundingMode.UNNECESSARY) : null;
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    private Linha porTelefone(String telefone) {
        String d = digitos(telefone);
        return data.linhas.stream().filter(l -> l.telefone.equals(d)).findFirst().orElse(null);
    }

    private Linha porInscricao(String inscricao) {
        String d = digitos(inscricao);
        return data.linhas.stream().filter(l -> l.inscricao.equals(d)).findFirst().orElse(null);
    }

    private Cartao cartao(String codigo) {
        String d = digitos(codigo);
        return data.cartoes.stream().filter(c -> c.codigo.equals(d)).findFirst().orElse(null);
    }

    private UsuarioWeb usuarioWeb(String numero) {
        String n = texto(numero);
        return data.usuarios.stream().filter(u -> String.valueOf(u.numWebUsuario).equals(n)).findFirst().orElse(null);
    }

    private List<Linha> linhas(UsuarioWeb u) {
        List<Linha> lista = new ArrayList<>();
        for (String inscricao : u.inscricoes) {
            Linha l = porInscricao(inscricao);
            if (l != null) lista.add(l);
        }
        return lista;
    }

    private UsuarioWeb dono(Linha l) {
        return data.usuarios.stream().filter(u -> u.inscricoes.contains(l.inscricao)).findFirst().orElse(null);
    }

    /** T: one of the user's phones; I: one of the user's subscriptions; F: CPF; J: CNPJ (digits). */
    private UsuarioWeb porLogin(String login, String tipo) {
        String d = digitos(login);
        if (d.isEmpty()) return null;
        for (UsuarioWeb u : data.usuarios) {
            boolean achou = switch (tipo) {
                case "T" -> linhas(u).stream().anyMatch(l -> l.telefone.equals(d));
                case "I" -> u.inscricoes.contains(d);
                case "F" -> d.equals(u.cpf);
                case "J" -> d.equals(u.cnpj);
                default -> false;
            };
            if (achou) return u;
        }
        return null;
    }

    /** The line a login names (phone or subscription), else the user's main line (first inscricao). */
    private Linha linhaDoLogin(UsuarioWeb u, String login, String tipo) {
        Linha l = "T".equals(tipo) ? porTelefone(login) : "I".equals(tipo) ? porInscricao(login) : null;
        if (l == null && !u.inscricoes.isEmpty()) l = porInscricao(u.inscricoes.get(0));
        return l;
    }

    static Map<String, Object> resposta(String status, String mensagem, Map<String, String> resposta) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("mensagem", mensagem);
        m.put("resposta", resposta == null ? new LinkedHashMap<>() : resposta);
        return m;
    }

    private static Map<String, Object> generica(String status, String mensagem, List<Object> resposta) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("mensagem", mensagem);
        m.put("resposta", resposta);
        return m;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String texto(String s) {
        return s == null ? "" : s.trim();
    }

    private static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** "43999990001" as the app shows it: "(43)999990001". */
    private static String formatado(String telefone) {
        return telefone.length() < 10 ? telefone : "(" + telefone.substring(0, 2) + ")" + telefone.substring(2);
    }

    private static String virgula(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
    }

    private static String reais(BigDecimal v) {
        return "R$ " + virgula(v);
    }
}
