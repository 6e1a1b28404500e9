package com.syvonix.lib.applet.network

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/** The default TLS socket factory with TLS 1.2 switched on (old Android versions leave it off). */
class Tls12SocketFactory : SSLSocketFactory() {

    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLSv1.2").apply { init(null, null, null) }.socketFactory

    private fun Socket.tls12(): Socket = apply { (this as? SSLSocket)?.enabledProtocols = arrayOf("TLSv1.2") }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket = delegate.createSocket(s, host, port, autoClose).tls12()

    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port).tls12()

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket = delegate.createSocket(host, port, localHost, localPort).tls12()

    override fun createSocket(host: InetAddress?, port: Int): Socket = delegate.createSocket(host, port).tls12()

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket = delegate.createSocket(address, port, localAddress, localPort).tls12()
}
