/*
 * An Apache HttpClient request interceptor that attaches Basic credentials to the target's auth
 * state before a request goes out. process reads the auth state, the credentials provider and the
 * target host from the HttpContext. It acts only when all three are present and no scheme has been
 * chosen yet. The credentials are looked up by the target's host name and port.
 */
package com.baidu.music.net;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends Basic credentials with the first request instead of waiting for the server's challenge,
 * when the client's credentials provider holds some for the target host.
 */
public class PreemptiveAuthorizer implements HttpRequestInterceptor {

    public PreemptiveAuthorizer() {
    }

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException,
            IOException {
        AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
        CredentialsProvider credsProvider = (CredentialsProvider) context
                .getAttribute(ClientContext.CREDS_PROVIDER);
        HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        // A scheme already in the auth state is kept, so this never replaces one that was chosen
        // elsewhere.
        if (authState == null || authState.getAuthScheme() != null || credsProvider == null
                || targetHost == null) {
            return;
        }
        // The scope names only host and port, so credentials stored for that host and port match
        // whatever realm they were stored under.
        Credentials creds = credsProvider.getCredentials(new AuthScope(targetHost.getHostName(),
                targetHost.getPort()));
        // With no stored credentials, the auth state is left as it was and the request goes out
        // without them.
        if (creds != null) {
            authState.setAuthScheme(new BasicScheme());
            authState.setCredentials(creds);
        }
    }
}
