/*
 * Adds public read and write access to the serviceUrl field inherited from TTCertificateVerifier,
 * which the remote verifiers hand to their service clients.
 */
package cn.com.ixvolio.trusttracker.sdk;

/**
 * 证书的远程校验类，与远程服务器进行通讯，因此内部含有一个设置服务器Url的属性，由该类继承的其它远程校验器应提供该设置服务器Url的方法以达到与服务器通讯的目的
 * 
 */
public abstract class TTRemoteCertificateVerifier extends TTCertificateVerifier {

	/**
	 * 获取通讯地址
	 */
	public String getVerifyServiceUrl() {
		return serviceUrl;
	}

	/**
	 * 设置通讯地址
	 * 
	 * @param serviceUrl 通讯地址
	 */
	public void setVerifyServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

}
