package unnamed

import java.security.cert.X509Certificate

/**
 * 인증서를 변환하는 인터페이스입니다.
 */
public interface CertificateTransformer {

    /**
     * 인증서를 변환합니다.
     *
     * @param certificate 변환할 인증서
     * @return 변환된 인증서
     */
    public fun transform(certificate: X509Certificate): X509Certificate
}
