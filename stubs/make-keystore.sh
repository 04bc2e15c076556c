#!/bin/sh
# Part of the stand-in server: makes stubs/server.p12 once, a self-signed certificate for every host
# name in stubs/hosts. It is the HTTPS server's key store and the tests' trust store (password changeit).
cd "$(dirname "$0")"
rm -f server.p12
keytool -genkeypair -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=openapi.baidu.com" \
  -ext "SAN=dns:localhost,dns:openapi.baidu.com,dns:ting.baidu.com,dns:tingapi.ting.baidu.com,dns:tb.himg.baidu.com,dns:msp.alipay.com,dns:api.music.example,dns:click.stats.example,dns:log.stats.example,dns:stats.example,dns:flowproxy.example,dns:flow-relay.example,ip:127.0.0.2"
