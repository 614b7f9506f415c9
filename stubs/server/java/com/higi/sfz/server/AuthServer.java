package com.higi.sfz.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the authentication server (a server that can't be had here): plain Java on
 * loopback. It holds the private keys of ZhengShu's two certificates.
 * <ul>
 * <li>GET /challenge: 16 random printable characters and the 2-character scheme, followed by
 * their SM3withSM2 signature made with the key of getCertIdYQ()'s certificate, as "random"
 * (base64) in {"retCode","message","random"}.</li>
 * <li>POST /check, a form (idNumber, name, validFrom, validEnd, identityModelByte, idData,
 * photo): idData is the card data, 285 bytes of map data and then the base64 digital envelope
 * (see sdtVerify), opened with the key of getCertIdJM()'s certificate. identityResult's DN digit
 * is 0 when it opens and holds a challenge this server issued, else 1; its image digit is 0 when
 * a photo came and decodes as an image, else 1.</li>
 * </ul>
 * By hand: main [port], 18080 by default, the port of R.string.sfz_server_url.
 */
public class AuthServer {
    private static final String SIGN_KEY = "3d67658bf13d844e3ef8a4624ffb218fa8da456b1c41b2485067446d9d8584d7";
    private static final String SEAL_KEY = "c220af016fc7c43b08d5176ab35b6453cfe37d949c3bf2dd840dbd231673c05b";
    private static final String SCHEME = "01";
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final int MAP_DATA_LENGTH = 285;
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

    private final SecureRandom random = new SecureRandom();
    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public AuthServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/challenge", exchange -> reply(exchange, challenge()));
        server.createContext("/check", exchange -> reply(exchange, check(form(exchange))));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new AuthServer(port);
        System.out.println("Authentication server stand-in on http://127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private String challenge() {
        StringBuilder challenge = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            challenge.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        issued.add(challenge.toString());
        byte[] data = (challenge + SCHEME).getBytes(StandardCharsets.US_ASCII);
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(key(SIGN_KEY), random));
        signer.update(data, 0, data.length);
        byte[] signature;
        try {
            signature = signer.generateSignature();
        } catch (Exception e) {
            return json("1", "签名失败", "random", "");
        }
        byte[] signed = Arrays.copyOf(data, data.length + signature.length);
        System.arraycopy(signature, 0, signed, data.length, signature.length);
        return json("0", "挑战数据已签发", "random", Base64.getEncoder().encodeToString(signed));
    }

    private String check(Map<String, String> form) {
        String opened = null;
        try {
            byte[] idData = Base64.getDecoder().decode(form.get("idData"));
            byte[] sealed = Arrays.copyOfRange(idData, MAP_DATA_LENGTH, idData.length);
            opened = openEnvelope(Base64.getMimeDecoder().decode(sealed));
        } catch (Exception e) {
            // no card data, or an envelope that does not open
        }
        boolean dn = false;
        for (String challenge : issued) {
            dn |= opened != null && opened.contains(challenge);
        }
        boolean image = false;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(form.get("photo")))) != null;
        } catch (Exception e) {
            // no photo, or not an image
        }
        return json("0", dn ? "身份核验完成" : "身份数据核验未通过", "identityResult", (dn ? "0" : "1") + (image ? "0" : "1"));
    }

    /**
     * Opens a digital envelope made with getCertIdJM()'s certificate.
     *
     * @return its content, one char per byte (ISO-8859-1)
     */
    public static String openEnvelope(byte[] envelope) throws Exception {
        int n = (envelope[0] & 0xff) << 8 | envelope[1] & 0xff;
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(false, key(SEAL_KEY));
        byte[] sm4Key = sm2.processBlock(envelope, 2, n);
        BufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new SM4Engine());
        sm4.init(false, new KeyParameter(sm4Key));
        byte[] out = new byte[sm4.getOutputSize(envelope.length - 2 - n)];
        int len = sm4.processBytes(envelope, 2 + n, envelope.length - 2 - n, out, 0);
        len += sm4.doFinal(out, len);
        return new String(out, 0, len, StandardCharsets.ISO_8859_1);
    }

    private static ECPrivateKeyParameters key(String hex) {
        return new ECPrivateKeyParameters(new BigInteger(hex, 16),
                new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH()));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(String retCode, String message, String name, String value) {
        return "{\"retCode\":\"" + retCode + "\",\"message\":\"" + message + "\",\"" + name + "\":\"" + value + "\"}";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
