/*
 * Holds the data of one user account as public fields with pass-through getters and setters, plus
 * two getters that derive phone text from numTelefone. getNumTelefoneFormatado and
 * getTelefoneSemFormataca compute from numTelefone and write the result back into their own field
 * before returning it, so a value stored through their setters lasts only until the next get. The
 * formatted variant hands numbers of ten or more characters to AppUtils.formatPhone. No setter
 * validates its input, so null and empty values are kept as given.
 */
package br.com.renvitix.sercomtelrecargaapp.bean;

import br.com.renvitix.sercomtelrecargaapp.util.AppUtils;

import java.io.Serializable;

public class UsuarioAC implements Serializable {
    /**
     * Boxed and initially null, so getLogado returns null until setLogado is called, and unboxing
     * it in a condition before then throws NullPointerException.
     */
    public Boolean logado;
    public String paramLogin;
    public String indPrimeiroAcesso;
    public String desPalChave;
    public String tipoLogin;
    public String sigAcesso;
    public String codEmail;
    public String descUsuario;
    public String numTelefone;
    /**
     * Cache rewritten on every call to getNumTelefoneFormatado, so a value stored through
     * setNumTelefoneFormatado is lost at the next read through the getter.
     */
    public String numTelefoneFormatado;
    /**
     * Cache kept by getTelefoneSemFormataca and replaced only while numTelefone is non-empty.
     */
    public String telefoneSemFormataca;
    public String codCpf;
    public String codCnpj;
    public String numInscricao;
    public String tipoPessoa;
    public String datCadastro;
    public String nomPessoa;
    /**
     * Boxed and null until set, so unboxing it before setNumWebUsuario is called throws
     * NullPointerException.
     */
    public Integer numWebUsuario;
    public String numPessoa;
    public String desSenha;
    public String desSenhaCriptografada;
    public String indBloqueio;
    public String indSenhaTemp;
    public String codUsuario;
    public String cpfCnpj;
    public String datArquivo;
    /**
     * Starts false, but being a Boolean it can still be set to null through setIsFuncionario,
     * after which getIsFuncionario returns null.
     */
    public Boolean isFuncionario = false;
    /**
     * Primitive flag with a setter but no getter, so it is read only through the public field; no
     * code here links it to the string field indSenhaTemp.
     */
    public boolean senhaTemporaria = false;

    public String getCodCnpj() {
        return this.codCnpj;
    }

    public String getCodCpf() {
        return this.codCpf;
    }

    public String getCodEmail() {
        return this.codEmail;
    }

    public String getCodUsuario() {
        return this.codUsuario;
    }

    public String getCpfCnpj() {
        return this.cpfCnpj;
    }

    public String getDatArquivo() {
        return this.datArquivo;
    }

    public String getDatCadastro() {
        return this.datCadastro;
    }

    public String getDesPalChave() {
        return this.desPalChave;
    }

    public String getDesSenha() {
        return this.desSenha;
    }

    public String getDesSenhaCriptografada() {
        return this.desSenhaCriptografada;
    }

    public String getDescUsuario() {
        return this.descUsuario;
    }

    public String getIndBloqueio() {
        return this.indBloqueio;
    }

    public String getIndPrimeiroAcesso() {
        return this.indPrimeiroAcesso;
    }

    public String getIndSenhaTemp() {
        return this.indSenhaTemp;
    }

    public Boolean getIsFuncionario() {
        return this.isFuncionario;
    }

    public Boolean getLogado() {
        return this.logado;
    }

    public String getNomPessoa() {
        return this.nomPessoa;
    }

    public String getNumInscricao() {
        return this.numInscricao;
    }

    public String getNumPessoa() {
        return this.numPessoa;
    }

    public String getNumTelefone() {
        return this.numTelefone;
    }

    public String getNumTelefoneFormatado() {
        // Ten or more characters go to AppUtils.formatPhone: 4399998888 becomes (43)99998888 and
        // the eleven-digit 43999998888 becomes (43)999998888.
        if(this.numTelefone != null && this.numTelefone.length() >= 10) {
            this.numTelefoneFormatado = AppUtils.formatPhone(this.numTelefone);
        }
        else if (numTelefone == null)
            numTelefoneFormatado = "";
        else {
            // Shorter non-null values, including the empty string, are copied unformatted, so
            // 99998888 is returned as is.
            this.numTelefoneFormatado = this.numTelefone;
        }

        return this.numTelefoneFormatado;
    }

    public Integer getNumWebUsuario() {
        return this.numWebUsuario;
    }

    public String getParamLogin() {
        return this.paramLogin;
    }

    public String getSigAcesso() {
        return this.sigAcesso;
    }

    public String getTelefoneSemFormataca() {

        // Only '(', ')' and '-' are removed, so spaces or other separators survive; for example
        // (43)3333-4444 becomes 4333334444. The source is numTelefone, not the formatted cache.
        if(numTelefone != null && !numTelefone.equals("")) {
            this.telefoneSemFormataca = numTelefone.replace("(", "");
            this.telefoneSemFormataca = telefoneSemFormataca.replace(")", "");
            this.telefoneSemFormataca = telefoneSemFormataca.replace("-", "");
        }

        // For a null or empty numTelefone nothing is recomputed, and whatever was stored earlier
        // by this method or by setTelefoneSemFormataca is returned, which may be null.
        return telefoneSemFormataca;

    }

    public String getTipoLogin() {
        return this.tipoLogin;
    }

    public String getTipoPessoa() {
        return this.tipoPessoa;
    }

    public void setCodCnpj(String codCnpj) {
        this.codCnpj = codCnpj;
    }

    public void setCodCpf(String codCpf) {
        this.codCpf = codCpf;
    }

    public void setCodEmail(String codEmail) {
        this.codEmail = codEmail;
    }

    public void setCodUsuario(String codUsuario) {
        this.codUsuario = codUsuario;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setDatArquivo(String datArquivo) {
        this.datArquivo = datArquivo;
    }

    public void setDatCadastro(String datCadastro) {
        this.datCadastro = datCadastro;
    }

    public void setDesPalChave(String desPalChave) {
        this.desPalChave = desPalChave;
    }

    public void setDesSenha(String desSenha) {
        this.desSenha = desSenha;
    }

    public void setDesSenhaCriptografada(String desSenhaCriptografada) {
        this.desSenhaCriptografada = desSenhaCriptografada;
    }

    public void setDescUsuario(String descUsuario) {
        this.descUsuario = descUsuario;
    }

    public void setIndBloqueio(String indBloqueio) {
        this.indBloqueio = indBloqueio;
    }

    public void setIndPrimeiroAcesso(String indPrimeiroAcesso) {
        this.indPrimeiroAcesso = indPrimeiroAcesso;
    }

    public void setIndSenhaTemp(String indSenhaTemp) {
        this.indSenhaTemp = indSenhaTemp;
    }

    public void setIsFuncionario(Boolean isFuncionario) {
        this.isFuncionario = isFuncionario;
    }

    public void setLogado(Boolean logado) {
        this.logado = logado;
    }

    public void setNomPessoa(String nomPessoa) {
        this.nomPessoa = nomPessoa;
    }

    public void setNumInscricao(String numInscricao) {
        this.numInscricao = numInscricao;
    }

    public void setNumPessoa(String numPessoa) {
        this.numPessoa = numPessoa;
    }

    public void setNumTelefone(String numTelefone) {
        this.numTelefone = numTelefone;
    }

    public void setNumTelefoneFormatado(String numTelefoneFormatado) {
        this.numTelefoneFormatado = numTelefoneFormatado;
    }

    public void setNumWebUsuario(Integer numWebUsuario) {
        this.numWebUsuario = numWebUsuario;
    }

    public void setParamLogin(String paramLogin) {
        this.paramLogin = paramLogin;
    }

    public void setSenhaTemporaria(boolean senhaTemporaria) {
        this.senhaTemporaria = senhaTemporaria;
    }

    public void setSigAcesso(String sigAcesso) {
        this.sigAcesso = sigAcesso;
    }

    public void setTelefoneSemFormataca(String telefoneSemFormataca) {
        this.telefoneSemFormataca = telefoneSemFormataca;
    }

    public void setTipoLogin(String tipoLogin) {
        this.tipoLogin = tipoLogin;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }
}
