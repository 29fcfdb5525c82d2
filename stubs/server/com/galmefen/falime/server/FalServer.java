/*
 * Stand-in for the app's server, which can't be had here: a small HTTPS server (JDK only) that answers
 * the app's calls from state kept in memory. It listens on 127.0.0.1:443; the hosts file and the key made
 * by the build point the app's server names at it. Start it alone (as root, after `mvn test-compile`):
 *   java -cp target/test-classes com.galmefen.falime.server.FalServer target/stand-in.p12 falime
 * The fortune reader's side is fal/fal-yorumla.php?id=&yorum=, which writes a fortune's reading.
 */
package com.galmefen.falime.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FalServer {

    static final String CARD_URL = "https://fortune-api.example/fal/kart/";
    static final String[] FORTUNE_TOPICS = {"", "Aşk", "Sağlık", "Kariyer/Para"};
    static final String[] TAROT_TOPICS = {"", "Aşk", "Kariyer", "Para"};
    static final String[] MAJOR_ARCANA = {"Deli", "Büyücü", "Azize", "İmparatoriçe", "İmparator", "Aziz",
            "Aşıklar", "Savaş Arabası", "Güç", "Ermiş", "Kader Çarkı", "Adalet", "Asılan Adam", "Ölüm",
            "Denge", "Şeytan", "Kule", "Yıldız", "Ay", "Güneş", "Mahkeme", "Dünya"};
    static final String[] RANKS = {"Ası", "İkilisi", "Üçlüsü", "Dörtlüsü", "Beşlisi", "Altılısı", "Yedilisi",
            "Sekizlisi", "Dokuzlusu", "Onlusu", "Prensi", "Şövalyesi", "Kraliçesi", "Kralı"};
    static final String[] SUITS = {"Asa", "Kupa", "Kılıç", "Tılsım"};

    static class User {
        int kredi;
        int sayac;
        LocalDate sayacGunu = LocalDate.now();
    }

    static class Fortune {
        int id;
        String kullanici, isim, konu, cinsiyet, medeniHal, isDurumu, kredi, fiyat, tarih, sistemTarih;
        String yorum = "";
    }

    final Map<String, User> users = new HashMap<>();
    final List<Fortune> fortunes = new ArrayList<>();
    final Random random = new Random();

    public static HttpsServer start(String keystore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        FalServer state = new FalServer();
        server.createContext("/fal/", state::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args[0], args[1]);
        System.out.println("Server stand-in listening on https://127.0.0.1:443");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/fal/kart/")) {
            body = cardImage(Integer.parseInt(path.replaceAll("\\D", "")));
            type = "image/png";
        } else {
            List<String> answer = answer(path.substring("/fal/".length()), q);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = ("[" + String.join(",", answer) + "]").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON objects of the answer to one call, or null for a call it doesn't know. */
    List<String> answer(String call, Map<String, String> q) {
        List<String> answer = new ArrayList<>();
        switch (call) {
            case "uyelik/kullanici-bilgileri.php": {
                User user = user(q.get("kullanici"));
                answer.add(json("kredi", "" + user.kredi, "sayac", "" + user.sayac));
                return answer;
            }
            case "kredi-al.php":
                user(q.get("kullaniciadi")).kredi += Integer.parseInt(q.get("kredi"));
                return answer;
            case "kredi-azalt.php":
                user(q.get("kullaniciadi")).kredi -= Integer.parseInt(q.get("kredi"));
                return answer;
            case "fal-gonder.php": {
                User user = user(q.get("kullaniciadi"));
                Fortune f = new Fortune();
                f.id = fortunes.size() + 1;
                f.kullanici = q.get("kullaniciadi");
                f.isim = q.get("isim");
                f.konu = q.get("fal_konusu");
                f.cinsiyet = q.get("cinsiyet");
                f.medeniHal = q.get("medeni_hal");
                f.isDurumu = q.get("is_durumu");
                f.kredi = q.get("kredi");
                f.fiyat = q.get("fiyat");
                f.tarih = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
                f.sistemTarih = LocalDateTime.now().toString();
                fortunes.add(f);
                user.kredi -= Integer.parseInt(f.kredi);
                user.sayac++;
                answer.add(json("id", "" + f.id));
                return answer;
            }
            case "fal-yorumla.php":
                fortunes.get(Integer.parseInt(q.get("id")) - 1).yorum = q.get("yorum");
                return answer;
            case "fallari-getir.php":
                for (Fortune f : fortunes) {
                    if (f.kullanici.equals(q.get("kullaniciadi"))) {
                        answer.add(json("id", "" + f.id, "isim", f.isim,
                                "konu", FORTUNE_TOPICS[Integer.parseInt(f.konu)], "kredi", f.kredi,
                                "faltarih", f.tarih, "sistemtarih", f.sistemTarih,
                                "deger", f.yorum.isEmpty() ? "false" : "true"));
                    }
                }
                return answer;
            case "fallari-getir-tek.php": {
                Fortune f = fortunes.get(Integer.parseInt(q.get("id")) - 1);
                answer.add(json("isim", f.isim, "fiyat", f.fiyat, "kredi", f.kredi,
                        "fal_konusu", f.konu, "medeni_hal", f.medeniHal, "is_durumu", f.isDurumu,
                        "giris_id", f.yorum, "tarih", f.tarih));
                return answer;
            }
            case "tarot-ucretsiz.php": {
                List<String> cards = new ArrayList<>();
                for (int n = 1; n <= 3; n++) {
                    int card = Integer.parseInt(q.get("t" + n));
                    int side = 1 + random.nextInt(2);
                    cards.addAll(List.of("t" + n + "isim", cardName(card), "t" + n + "url", CARD_URL + card + ".png",
                            "v" + n, "" + side, "sonuc" + n, reading(card, side)));
                }
                answer.add(json(cards.toArray(new String[0])));
                return answer;
            }
            case "tarot-kredili-tek.php": {
                int card = Integer.parseInt(q.get("t1"));
                int side = 1 + random.nextInt(2);
                String topic = TAROT_TOPICS[Integer.parseInt(q.get("konu"))];
                answer.add(json("t1isim", cardName(card), "t1url", CARD_URL + card + ".png", "v1", "" + side,
                        "sonuc1", reading(card, side),
                        "t1kisi", cardName(card) + " sizi " + (side == 1 ? "kararlı ve açık yürekli" : "kararsız ve içine kapanık") + " biri olarak gösteriyor.",
                        "sonuc1konu", topic + " konusunda " + cardName(card) + (side == 1 ? " yeni bir başlangıç müjdeliyor." : " acele etmemenizi söylüyor.")));
                return answer;
            }
            default:
                return null;
        }
    }

    User user(String name) {
        User user = users.computeIfAbsent(name, n -> new User());
        if (!user.sayacGunu.equals(LocalDate.now())) {
            user.sayac = 0;
            user.sayacGunu = LocalDate.now();
        }
        return user;
    }

    /** The 78-card deck by index: the 22 major arcana, then the four suits of fourteen. */
    static String cardName(int card) {
        if (card < MAJOR_ARCANA.length) {
            return MAJOR_ARCANA[card];
        }
        int minor = card - MAJOR_ARCANA.length;
        return SUITS[minor / RANKS.length] + " " + RANKS[minor % RANKS.length];
    }

    static String reading(int card, int side) {
        return side == 1
                ? cardName(card) + " düz geldi: önünüzdeki günlerde bu kartın gücü sizden yana."
                : cardName(card) + " ters geldi: bu kartın gücü şimdilik size karşı, sabırlı olun.";
    }

    /** A placeholder picture of a card: one colour for each card. */
    static byte[] cardImage(int card) throws IOException {
        BufferedImage image = new BufferedImage(8, 12, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(card / 78f, 0.6f, 0.8f);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 12; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** One JSON object of string fields, from names and values in turn. */
    static String json(String... namesAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i++) {
            out.append(i == 0 ? "" : i % 2 == 0 ? "," : ":").append('"');
            for (char c : namesAndValues[i].toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
            }
            out.append('"');
        }
        return out.append("}").toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
