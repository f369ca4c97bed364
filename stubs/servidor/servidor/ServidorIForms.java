/*
 * Imitates the iForms backend over HTTP on port 8089 and answers walking-directions requests over
 * HTTPS, both through atender, which routes by path prefix and last path segment. The data loaded
 * by reiniciar, the received records and the visit map are shared by all requests. Each request is
 * handled while holding the server's own lock, so a caller that synchronizes on the instance holds
 * requests back. Accepted posts are kept in memory by kind and also written as JSON files. Server
 * ids and image file names share one counter, whose first value is 1001.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement of the iForms backend (the real one cannot be reached from here). It serves the
 * contract in shared/API.md from its own data file (datos.json: users, master data, notices) and
 * from what it is sent: it checks credentials, validates and keeps what is posted (in memory and
 * as JSON files in the record folder), gives new server ids, and serves images from archivos/.
 * It also answers the walking-directions request of the map screen, computing the steps.
 *
 * Start alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=servidor.ServidorIForms
 */
public class ServidorIForms {
    public static final int PUERTO = 8089;
    /** maps.googleapis.com, which the tests' hosts file points at this machine. */
    public static final int PUERTO_MAPAS = 443;
    private static final String CLAVE_MAPAS = "iforms-mapas";
    private static final String CARPETA = "stubs/servidor/";
    private static ServidorIForms instancia;

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File carpetaRegistro;
    private final Map<String, List<JsonObject>> registro = new LinkedHashMap<>();
    private final Map<String, JsonObject> seguimientos = new LinkedHashMap<>();
    private final AtomicLong proximoServerId = new AtomicLong(1000);
    private HttpServer http;
    private JsonObject datos;

    public ServidorIForms(File carpetaRegistro) throws IOException {
        this.carpetaRegistro = carpetaRegistro;
        reiniciar();
    }

    public static void main(String[] args) throws IOException {
        ServidorIForms servidor = new ServidorIForms(new File(args.length > 0 ? args[0] : "target/servidor-registro"));
        servidor.escuchar(PUERTO);
        servidor.escucharMapas(PUERTO_MAPAS, new File("target/mapas.p12"));
        System.out.println("Servidor iForms en http://localhost:" + PUERTO + "/ (registro en " + servidor.carpetaRegistro + ")");
    }

    /**
     * The one server of this JVM, started on first use (tests share it).
     */
    public static synchronized ServidorIForms iniciar() throws IOException {
        if (instancia == null) {
            instancia = new ServidorIForms(new File("target/servidor-registro"));
            instancia.escuchar(PUERTO);
            instancia.escucharMapas(PUERTO_MAPAS, new File("target/mapas.p12"));
        }
        return instancia;
    }

    public void escuchar(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /**
     * HTTPS for the directions request, with the certificate that tools/mapas.sh makes.
     */
    public void escucharMapas(int puerto, File almacen) throws IOException {
        try {
            KeyStore claves = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(almacen)) {
                claves.load(in, CLAVE_MAPAS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(claves, CLAVE_MAPAS.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::atender);
            https.start();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reloads the data file and forgets everything received.
     */
    public synchronized void reiniciar() throws IOException {
        datos = JsonParser.parseString(new String(Files.readAllBytes(new File(CARPETA + "datos.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        registro.clear();
        seguimientos.clear();
        carpetaRegistro.mkdirs();
    }

    /**
     * What was received under one kind: login, logout, recupero, contacto, aviso, relevamiento,
     * relevamientoError, seguimiento.
     */
    public synchronized List<JsonObject> recibidos(String tipo) {
        if (tipo.equals("seguimiento"))
            return new ArrayList<>(seguimientos.values());
        List<JsonObject> lista = registro.get(tipo);
        return lista != null ? new ArrayList<>(lista) : new ArrayList<JsonObject>();
    }

    public JsonObject datos() {
        return datos;
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            String servicio = ruta.substring(ruta.lastIndexOf('/') + 1);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String metodo = ex.getRequestMethod();
            JsonObject cuerpo = metodo.equals("POST") ? cuerpo(ex) : null;
            synchronized (this) {
                if (ruta.endsWith("/maps/api/directions/json")) {
                    responder(ex, direcciones(query));
                } else if (ruta.startsWith("/appnobis/") && servicio.equals("RestaurarPassword")) {
                    responder(ex, recuperarPassword(ex));
                } else if (ruta.startsWith("/appnobis/") && servicio.equals("FormsContacto")) {
                    responder(ex, contacto(ex, query));
                } else if (!ruta.startsWith("/iforms/")) {
                    ex.sendResponseHeaders(404, -1);
                } else if (servicio.equals("iFormsLogin")) {
                    responder(ex, metodo.equals("POST") ? logout(ex) : login(ex, query));
                } else if (servicio.equals("iFormsArchivo")) {
                    archivo(ex, query);
                } else {
                    JsonObject usuario = metodo.equals("POST") && cuerpo != null && cuerpo.has("Username")
                            ? usuario(texto(cuerpo, "ServiceUser"), texto(cuerpo, "ServicePassword"), texto(cuerpo, "Username"), texto(cuerpo, "Password"))
                            : usuario(ex);
                    if (usuario == null) {
                        responder(ex, respuesta(1, "Credenciales inválidas"));
                    } else if (servicio.equals("iFormsDatos")) {
                        responder(ex, datosUsuario(usuario));
                    } else if (servicio.equals("iFormsNotificacion")) {
                        responder(ex, notificaciones(usuario, query));
                    } else if (servicio.equals("iFormsAviso")) {
                        responder(ex, avisos(usuario, cuerpo));
                    } else if (servicio.equals("iFormsRelevamiento")) {
                        responder(ex, relevamientos(usuario, cuerpo));
                    } else if (servicio.equals("iFormsRelevamientoError")) {
                        responder(ex, relevamientoError(usuario, cuerpo));
                    } else if (servicio.equals("iFormsSeguimiento")) {
                        responder(ex, seguimientos(usuario, cuerpo));
                    } else {
                        ex.sendResponseHeaders(404, -1);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            responder(ex, respuesta(99, "Error del servidor: " + e));
        } finally {
            ex.close();
        }
    }

    // ---- Users and credentials ----

    private JsonObject usuario(HttpExchange ex) {
        return usuario(ex.getRequestHeaders().getFirst("ServiceUser"), ex.getRequestHeaders().getFirst("ServicePassword"),
                ex.getRequestHeaders().getFirst("Username"), ex.getRequestHeaders().getFirst("Password"));
    }

    private JsonObject usuario(String serviceUser, String servicePassword, String username, String password) {
        if (!appValida(serviceUser, servicePassword) || username == null)
            return null;
        JsonObject usuario = buscarUsuario(username);
        return usuario != null && texto(usuario, "Password").equals(password) ? usuario : null;
    }

    private boolean appValida(String serviceUser, String servicePassword) {
        return texto(datos, "ServiceUser").equals(serviceUser) && texto(datos, "ServicePassword").equals(servicePassword);
    }

    private JsonObject buscarUsuario(String username) {
        for (JsonElement e : datos.getAsJsonArray("Usuarios")) {
            if (texto(e.getAsJsonObject(), "Username").equalsIgnoreCase(username.trim()))
                return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject login(HttpExchange ex, Map<String, String> query) {
        if (!appValida(ex.getRequestHeaders().getFirst("ServiceUser"), ex.getRequestHeaders().getFirst("ServicePassword")))
            return respuesta(1, "Aplicación no autorizada");
        JsonObject usuario = usuario(ex);
        JsonObject intento = new JsonObject();
        intento.addProperty("Username", ex.getRequestHeaders().getFirst("Username"));
        intento.addProperty("VersionApp", query.get("VersionApp"));
        intento.addProperty("Aceptado", usuario != null);
        guardar("login", intento);
        if (usuario == null)
            return respuesta(2, "Usuario o contraseña incorrectos");
        JsonObject r = respuesta(0, "");
        for (String campo : new String[]{"Nombre", "EmpleadoId", "EsMerchan", "EsSupervisor", "EmpresaId", "ClienteId", "SucursalId"})
            r.add(campo, usuario.get(campo));
        return r;
    }

    private JsonObject logout(HttpExchange ex) {
        JsonObject usuario = usuario(ex);
        if (usuario == null)
            return respuesta(1, "Credenciales inválidas");
        JsonObject salida = new JsonObject();
        salida.addProperty("Username", texto(usuario, "Username"));
        guardar("logout", salida);
        return respuesta(0, "");
    }

    private JsonObject recuperarPassword(HttpExchange ex) {
        String username = ex.getRequestHeaders().getFirst("Username");
        if (!appValida(ex.getRequestHeaders().getFirst("ServiceUser"), ex.getRequestHeaders().getFirst("ServicePassword")))
            return respuesta(1, "Aplicación no autorizada");
        if (username == null || username.trim().isEmpty())
            return respuesta(2, "Falta el usuario");
        JsonObject pedido = new JsonObject();
        pedido.addProperty("Username", username);
        pedido.addProperty("UsuarioExiste", buscarUsuario(username) != null);
        guardar("recupero", pedido);
        return respuesta(0, "");
    }

    private JsonObject contacto(HttpExchange ex, Map<String, String> query) {
        if (!appValida(ex.getRequestHeaders().getFirst("ServiceUser"), ex.getRequestHeaders().getFirst("ServicePassword")))
            return respuesta(1, "Aplicación no autorizada");
        JsonObject mensaje = new JsonObject();
        for (String campo : new String[]{"Nombre", "Email", "Empresa", "Mensaje"}) {
            String valor = query.get(campo);
            if (valor == null || valor.trim().isEmpty())
                return respuesta(2, "Falta el campo " + campo);
            mensaje.addProperty(campo, valor);
        }
        if (!query.get("Email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return respuesta(3, "E-mail inválido");
        guardar("contacto", mensaje);
        return respuesta(0, "");
    }

    // ---- Master data, files and notices ----

    private JsonObject empresa(JsonObject usuario) {
        return datos.getAsJsonObject("Empresas").getAsJsonObject(texto(usuario, "EmpresaId"));
    }

    private JsonObject datosUsuario(JsonObject usuario) {
        JsonObject empresa = empresa(usuario);
        JsonObject r = respuesta(0, "");
        for (String lista : new String[]{"Cadenas", "Sucursales", "TipoAvisos", "Cuestionarios", "Preguntas"})
            r.add(lista, empresa.getAsJsonArray(lista));
        JsonArray rutas = new JsonArray();
        for (JsonElement ruta : empresa.getAsJsonArray("Rutas")) {
            if (ruta.getAsJsonObject().get("EmpleadoId").getAsInt() == usuario.get("EmpleadoId").getAsInt())
                rutas.add(ruta);
        }
        r.add("Rutas", rutas);
        r.add("SucursalSinLocacionId", empresa.get("SucursalSinLocacionId"));
        return r;
    }

    private void archivo(HttpExchange ex, Map<String, String> query) throws IOException {
        File imagen = new File(CARPETA + "archivos/" + query.get("ArchivoId") + ".png");
        if (usuario(ex) == null || !imagen.isFile()) {
            responder(ex, respuesta(1, "Archivo inexistente"));
            return;
        }
        byte[] bytes = Files.readAllBytes(imagen.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private JsonObject notificaciones(JsonObject usuario, Map<String, String> query) {
        List<JsonObject> todas = new ArrayList<>();
        for (JsonElement e : empresa(usuario).getAsJsonArray("Notificaciones"))
            todas.add(e.getAsJsonObject());
        final SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Collections.sort(todas, (a, b) -> Long.compare(fecha(formato, b), fecha(formato, a)));
        int cantidad = Integer.parseInt(query.getOrDefault("CantidadRegistros", "5"));
        int pagina = Math.max(1, Integer.parseInt(query.getOrDefault("Pagina", "1")));
        JsonArray pag = new JsonArray();
        for (int i = (pagina - 1) * cantidad; i < Math.min(todas.size(), pagina * cantidad); i++)
            pag.add(todas.get(i));
        JsonObject r = respuesta(0, "");
        r.add("Notificaciones", pag);
        return r;
    }

    private static long fecha(SimpleDateFormat formato, JsonObject notificacion) {
        try {
            return formato.parse(texto(notificacion, "Fecha")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private JsonObject avisos(JsonObject usuario, JsonObject cuerpo) {
        JsonArray avisos = cuerpo.getAsJsonArray("Avisos");
        if (avisos == null || avisos.size() == 0)
            return respuesta(2, "No hay avisos");
        List<JsonObject> aceptados = new ArrayList<>();
        for (JsonElement e : avisos) {
            JsonObject aviso = e.getAsJsonObject().deepCopy();
            JsonObject tipo = buscar(empresa(usuario).getAsJsonArray("TipoAvisos"), "Id", aviso.get("TipoAvisoId").getAsInt());
            if (tipo == null)
                return respuesta(3, "Tipo de aviso inexistente");
            if (tipo.get("PermiteFotografia").getAsBoolean() && texto(aviso, "Fotografia").isEmpty())
                return respuesta(4, "El aviso requiere fotografía");
            if (!texto(aviso, "Fotografia").isEmpty())
                aviso.addProperty("Fotografia", guardarImagen("aviso", texto(aviso, "Fotografia")));
            aviso.addProperty("Username", texto(usuario, "Username"));
            aceptados.add(aviso);
        }
        for (JsonObject aviso : aceptados)
            guardar("aviso", aviso);
        return respuesta(0, "");
    }

    // ---- Surveys ----

    private JsonObject relevamientos(JsonObject usuario, JsonObject cuerpo) {
        JsonArray enviados = new JsonArray();
        JsonArray relevamientos = cuerpo.getAsJsonArray("Relevamientos");
        if (relevamientos == null)
            return respuesta(2, "No hay relevamientos");
        for (JsonElement e : relevamientos) {
            JsonObject rel = e.getAsJsonObject().deepCopy();
            JsonObject resultado = new JsonObject();
            resultado.add("Id", rel.get("Id"));
            String error = validarRelevamiento(usuario, rel);
            if (error == null) {
                long serverId = proximoServerId.incrementAndGet();
                rel.addProperty("ServerId", serverId);
                rel.addProperty("Username", texto(usuario, "Username"));
                guardar("relevamiento", rel);
                resultado.addProperty("ServerId", serverId);
                resultado.addProperty("Enviado", true);
            } else {
                resultado.addProperty("ServerId", 0);
                resultado.addProperty("Enviado", false);
                resultado.addProperty("Mensaje", error);
            }
            enviados.add(resultado);
        }
        JsonObject r = respuesta(0, "");
        r.add("Relevamientos", enviados);
        return r;
    }

    /**
     * Null when the survey is acceptable; otherwise why not. Photos and signatures are decoded
     * and kept as files, and the answer then names the file.
     */
    private String validarRelevamiento(JsonObject usuario, JsonObject rel) {
        JsonObject empresa = empresa(usuario);
        int cuestionarioId = rel.get("CuestionarioId").getAsInt();
        if (buscar(empresa.getAsJsonArray("Cuestionarios"), "Id", cuestionarioId) == null)
            return "Cuestionario inexistente";
        if (buscar(empresa.getAsJsonArray("Sucursales"), "Id", rel.get("SucursalId").getAsInt()) == null)
            return "Sucursal inexistente";
        if (texto(rel, "CodigoHash").isEmpty())
            return "Falta el código del relevamiento";
        JsonArray respuestas = rel.has("Respuestas") ? rel.getAsJsonArray("Respuestas") : new JsonArray();
        for (JsonElement p : empresa.getAsJsonArray("Preguntas")) {
            JsonObject pregunta = p.getAsJsonObject();
            if (pregunta.get("CuestionarioId").getAsInt() != cuestionarioId)
                continue;
            int tipo = pregunta.get("TipoPregunta").getAsInt();
            int lineaId = pregunta.get("LineaId").getAsInt();
            boolean respondida = false;
            for (JsonElement r : respuestas) {
                JsonObject respuesta = r.getAsJsonObject();
                if (respuesta.get("LineaId").getAsInt() != lineaId || texto(respuesta, "Respuesta").trim().isEmpty())
                    continue;
                respondida = true;
                if (tipo == 8 || tipo == 17) {
                    String archivo = guardarImagen("relevamiento", texto(respuesta, "Respuesta"));
                    if (archivo == null)
                        return "Imagen inválida en la pregunta " + lineaId;
                    respuesta.addProperty("Respuesta", archivo);
                }
            }
            if (!respondida && pregunta.get("Obligatoria").getAsBoolean() && !pregunta.get("Condicionada").getAsBoolean()
                    && tipo != 1 && tipo != 2 && tipo != 16)
                return "Falta responder: " + texto(pregunta, "Pregunta");
        }
        return null;
    }

    private JsonObject relevamientoError(JsonObject usuario, JsonObject cuerpo) {
        String json = texto(cuerpo, "Json");
        if (json.isEmpty())
            return respuesta(2, "Falta el Json");
        JsonObject reporte = new JsonObject();
        reporte.addProperty("Username", texto(usuario, "Username"));
        JsonObject envio = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement e : envio.getAsJsonArray("Relevamientos")) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("Respuestas")) {
                JsonObject respuesta = r.getAsJsonObject();
                if (respuesta.has("tipoPregunta") && (respuesta.get("tipoPregunta").getAsInt() == 8 || respuesta.get("tipoPregunta").getAsInt() == 17))
                    respuesta.addProperty("Respuesta", guardarImagen("relevamientoError", texto(respuesta, "Respuesta")));
            }
        }
        reporte.add("Relevamientos", envio.getAsJsonArray("Relevamientos"));
        guardar("relevamientoError", reporte);
        return respuesta(0, "");
    }

    // ---- Visits (branch entry and exit) ----

    private JsonObject seguimientos(JsonObject usuario, JsonObject cuerpo) {
        JsonArray lista = cuerpo.getAsJsonArray("Seguimientos");
        if (lista == null || lista.size() == 0)
            return respuesta(2, "No hay seguimientos");
        for (JsonElement e : lista) {
            JsonObject seg = e.getAsJsonObject();
            if (buscar(empresa(usuario).getAsJsonArray("Sucursales"), "Id", seg.get("SucursalId").getAsInt()) == null)
                return respuesta(3, "Sucursal inexistente: " + seg.get("SucursalId"));
        }
        for (JsonElement e : lista) {
            JsonObject seg = e.getAsJsonObject().deepCopy();
            // The device and its local id tie an entry to its later exit.
            String clave = texto(usuario, "Username") + "|" + texto(cuerpo, "DispositivoGuid") + "|" + seg.get("Id").getAsInt();
            JsonObject guardado = seguimientos.get(clave);
            if (guardado == null) {
                seg.addProperty("Username", texto(usuario, "Username"));
                seguimientos.put(clave, seg);
            } else {
                for (Map.Entry<String, JsonElement> campo : seg.entrySet()) {
                    if (!(campo.getKey().equals("Fecha") && texto(seg, "Fecha").isEmpty()))
                        guardado.add(campo.getKey(), campo.getValue());
                }
            }
            escribir("seguimiento", seguimientos.get(clave));
        }
        return respuesta(0, "");
    }

    // ---- Walking directions (the map's request) ----

    /**
     * Walking steps from origin to destination: first along the meridian, then along the
     * parallel, as two steps.
     */
    private JsonObject direcciones(Map<String, String> query) {
        JsonObject r = new JsonObject();
        String origen = query.get("origin");
        String destino = query.get("destination");
        // Any non-empty key passes here, whereas the real Directions service checks the key and
        // answers REQUEST_DENIED for an invalid one; travel mode and other parameters are not
        // read.
        if (query.getOrDefault("key", "").isEmpty() || origen == null || destino == null) {
            r.addProperty("status", "REQUEST_DENIED");
            return r;
        }
        double[] o = coordenadas(origen);
        double[] d = coordenadas(destino);
        JsonArray pasos = new JsonArray();
        // Unlike the real service, which follows streets, the route is always one leg of two
        // straight steps: origin 10,20 to destination 11,22 gives (10,20)→(11,20), then
        // (11,20)→(11,22).
        pasos.add(paso(o[0], o[1], d[0], o[1]));
        pasos.add(paso(d[0], o[1], d[0], d[1]));
        JsonObject tramo = new JsonObject();
        tramo.add("steps", pasos);
        JsonArray tramos = new JsonArray();
        tramos.add(tramo);
        JsonObject recorrido = new JsonObject();
        recorrido.add("legs", tramos);
        JsonArray recorridos = new JsonArray();
        recorridos.add(recorrido);
        // Only status and routes are returned; the real response also has geocoded_waypoints, and
        // its legs carry distance, duration and addresses that are left out here.
        r.addProperty("status", "OK");
        r.add("routes", recorridos);
        return r;
    }

    private static double[] coordenadas(String texto) {
        String[] partes = texto.split(",");
        // Only lat,lng text is read. An address or place name, which the real service geocodes,
        // throws here instead, and atender answers it with Code 99 rather than a directions
        // status.
        return new double[]{Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim())};
    }

    private static JsonObject paso(double lat1, double lng1, double lat2, double lng2) {
        // Each step has just its two ends; real steps also carry a polyline, distance, duration
        // and html_instructions.
        JsonObject paso = new JsonObject();
        paso.add("start_location", punto(lat1, lng1));
        paso.add("end_location", punto(lat2, lng2));
        return paso;
    }

    private static JsonObject punto(double lat, double lng) {
        JsonObject punto = new JsonObject();
        punto.addProperty("lat", lat);
        punto.addProperty("lng", lng);
        return punto;
    }

    // ---- Utilities ----

    private void guardar(String tipo, JsonObject objeto) {
        registro.computeIfAbsent(tipo, k -> new ArrayList<>()).add(objeto);
        escribir(tipo, objeto);
    }

    private void escribir(String tipo, JsonObject objeto) {
        try {
            Files.write(new File(carpetaRegistro, tipo + "-" + System.nanoTime() + ".json").toPath(), gson.toJson(objeto).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes a Base64 JPEG into the record folder; null when it is not a JPEG.
     */
    private String guardarImagen(String prefijo, String base64) {
        try {
            byte[] bytes = Base64.getDecoder().decode(base64);
            if (bytes.length < 3 || (bytes[0] & 0xff) != 0xFF || (bytes[1] & 0xff) != 0xD8)
                return null;
            File archivo = new File(carpetaRegistro, prefijo + "-" + proximoServerId.incrementAndGet() + ".jpg");
            Files.write(archivo.toPath(), bytes);
            return archivo.getName();
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static JsonObject buscar(JsonArray lista, String campo, int valor) {
        for (JsonElement e : lista) {
            if (e.getAsJsonObject().get(campo).getAsInt() == valor)
                return e.getAsJsonObject();
        }
        return null;
    }

    private static String texto(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor == null || valor.isJsonNull() ? "" : valor.getAsString();
    }

    private static JsonObject respuesta(int codigo, String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("Code", codigo);
        r.addProperty("Message", mensaje);
        return r;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> valores = new LinkedHashMap<>();
        if (raw == null)
            return valores;
        for (String par : raw.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0)
                valores.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
        }
        return valores;
    }

    private static JsonObject cuerpo(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int leidos;
        while ((leidos = in.read(buffer)) != -1)
            bytes.write(buffer, 0, leidos);
        String texto = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return texto.trim().isEmpty() ? null : JsonParser.parseString(texto).getAsJsonObject();
    }

    private void responder(HttpExchange ex, JsonObject respuesta) throws IOException {
        byte[] bytes = new Gson().toJson(respuesta).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }
}
