/*
 * Builds ad requests, fetches ad responses and turns them into HTML banners for an Android WebView
 * ad. All settings live in one mutable Properties object: getConfig loads it from a bundled
 * resource, getAttributeSettings and the setters add layout and device values, and getRequestUrl
 * reads them back to compose a path-style URL. getHttpClient creates an Apache client whose cookie
 * store holds a GUID cookie built from the same Properties, and getAdHtml runs the request and
 * parses each response line into AdBanner pages. The adserver key has to be set before
 * getHttpClient and setGUID, because both read it, and setGUID has to run first for the client
 * cookie to carry the stored GUID. initView and setUserAgent prepare the WebView that shows the
 * banners.
 */
package jp.co.dorvalio.smarti.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import jp.co.dorvalio.smarti.android.AdView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <span class="ja">AdView のユーティリティクラス。</span>
 */
public class AdViewUtil {

    /**
     * <span class="ja">AdView で参照するログタグ名</span>
     * <span class="en">Log tag name to refer by AdView</span>
     */
    private static final String TAG = "AdViewUtil";
    /**
     * Separator and token literals used when splitting responses and assembling URLs and sizes;
     * CONST_X joins width and height, as in 320X50.
     */
    private static final String CONST_EMPTY = "";
    private static final String CONST_SLASH = "/";
    private static final String CONST_UNDER_SCORE = "_";
    private static final String CONST_EQUALS = "=";
    private static final String CONST_QUOTE = "'";
    private static final String CONST_COMMA = ",";
    private static final String CONST_COLON = ":";
    private static final String CONST_BACK_SLASH = "\\";
    private static final String CONST_URL_SCHEME_SEP = "://";
    private static final String CONST_URL_SCHEME_HTTPS = "https";
    private static final String CONST_HYPHEN = "-";
    private static final String CONST_REGEXP_DOT = "\\.";
    private static final String CONST_X = "X";
    private static final String CONST_TRUE = "TRUE";
    /**
     * <span class="ja">shared preference 名</span>
     * <span class="en">shared preference name</span>
     */
    private static final String SHARED_PREF_NAME = "Smarti_SDK";
    /**
     * <span class="ja">config.properties ファイルパス</span>
     * <span class="en">config.properties file path</span>
     */
    private static final String CFG_FILE_PATH = "/jp/co/dorvalio/smarti/android/util/config.properties";
    /**
     * Keys of the shared Properties object; the config resource, the layout attributes and the
     * setters all write under these names, and getRequestUrl and the getters read them back.
     */
    private static final String CFG_ADSERVER = "adserver";
    private static final String CFG_SITE = "site";
    private static final String CFG_AREA = "area";
    private static final String CFG_AAMSZ = "aamsz";
    private static final String CFG_CPC = "cpc";
    private static final String CFG_ROTATION_NUM = "rotationNum";
    private static final String CFG_ROTATION_INTERVAL = "rotationInterval";
    private static final String CFG_ADDEDPARAMS = "addedparams";
    private static final String CFG_GUID = "guid";
    private static final String CFG_LANG = "lang";
    private static final String CFG_GMS = "gms";
    private static final String CFG_SDKV = "sdkv";
    private static final String CFG_PAGEID = "pageid";
    private static final String CFG_CL = "cl";
    /**
     * Layout attribute names, matched case-sensitively against AttributeSet names; layout_width
     * and layout_height only serve to derive a size when no AAMSZ is given.
     */
    private static final String ATTR_ADSERVER = "ADSERVER";
    private static final String ATTR_SITE = "SITE";
    private static final String ATTR_AREA = "AREA";
    private static final String ATTR_AAMSZ = "AAMSZ";
    private static final String ATTR_CPC = "CPC";
    private static final String ATTR_ROTATION_NUM = "ROTATION_NUM";
    private static final String ATTR_ROTATION_INTERVAL = "ROTATION_INTERVAL";
    private static final String ATTR_ADDEDPARAMS = "ADDEDPARAMS";
    private static final String ATTR_LAYOUT_WIDTH = "layout_width";
    private static final String ATTR_LAYOUT_HEIGHT = "layout_height";
    /**
     * Path segment and NAME=value labels used by getRequestUrl; pageid is lower case, unlike the
     * other labels.
     */
    private static final String AD_REQUEST_BSERVERS = "bservers/AAMALL/";
    private static final String AD_REQUEST_AAMB = "AAMB";
    private static final String AD_REQUEST_SITE = "SITE";
    private static final String AD_REQUEST_AREA = "AREA";
    private static final String AD_REQUEST_AAMSZ = "AAMSZ";
    private static final String AD_REQUEST_CL = "CL";
    private static final String AD_REQUEST_LANG = "LANG";
    private static final String AD_REQUEST_GMS = "GMS";
    private static final String AD_REQUEST_SDKV = "SDKV";
    private static final String AD_REQUEST_PAGEID = "pageid";
    /**
     * Page wrapper for parsed ads: #dpi# takes the device density and #data# the ad markup, while
     * the CSS removes body margins and pins images to the top-left corner on a transparent
     * background.
     */
    private static final String AD_HTML = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=#dpi#\" /><style type=\"text/css\">body{margin:0;padding:0;background:transparent;background-color:transparent;}img{position:absolute;top:0;left:0;margin:0;border:0;}</style></head><body>#data#</body></html>";
    private static final String AD_HTML_REPLACES_DPI = "#dpi#";
    private static final String AD_HTML_REPLACES_DATA = "#data#";
    /**
     * A response line starting with this prefix is treated as a script variable carrying ad data
     * between single quotes; EXPAND, ADIMAGE and AE are substrings that choose how that data is
     * handled.
     */
    private static final String AD_STARTS = "var ";
    private static final String AD_EXPAND = "EXPAND";
    /**
     * Each inserted value follows straight after http: and the template does not close the
     * attribute quote itself, so the value taken from the response has to supply the rest of the
     * URL and its closing quote for the markup to be well formed.
     */
    private static final String AD_TAG = "<A HREF=\"http:#click# border=\"0\"><IMG SRC=\"http:#img#></A>";
    private static final String AD_TAG_REPLACES_CLICK = "#click#";
    private static final String AD_TAG_REPLACES_IMG = "#img#";
    private static final String AD_ADIMAGE = "ADIMAGE";
    private static final String AD_AE = "AE";
    /**
     * Page ids are zero-padded to eight digits, e.g. 4217 becomes 00004217.
     */
    private static final String FORMAT_PAGEID = "%08d";
    private static final String MESSAGE_DIGEST_ALGORITHM = "MD5";
    /**
     * Appended to the WebView user agent; the leading space separates it from the existing string.
     */
    private static final String USER_AGENT = " SmartiSDK/1.0";
    /**
     * The GUID is stored under this preference key and sent as a cookie named GUID with path /,
     * both by the Apache client and by the WebView cookie manager.
     */
    private static final String SHARED_PREF_GUID = "guid";
    private static final String COOKIE_GUID = "GUID";
    private static final String COOKIE_PATH = "/";


    /**
     * <span class="ja">constructor（private指定）</span>
     * <span class="en">Constructor (private)</span>
     */
    private AdViewUtil() {
    }

    /**
     * Emits one AAMB<n>/ segment for each n from 1 to num, e.g. num 3 gives AAMB1/AAMB2/AAMB3/;
     * num 0 or below yields an empty string.
     */
    private static String getAambs(int num) {
        StringBuilder requestUrl = new StringBuilder();
        for (int i = 1; i <= num; i++) {
            requestUrl.append(AD_REQUEST_AAMB).append(i).append(CONST_SLASH);
        }
        return requestUrl.toString();
    }

    /**
     * <span class="ja">広告サーバから広告が記述されたHTMLを取得します。</span>
     * <span class="en">Gets HTML in which the advertisement is described from the advertisement server.</span>
     *
     * @param httpClient <span class="ja">Httpクライアント</span>
     * <span class="en">HTTP client</span>
     * @param requestUrl <span class="ja">リクエストURL</span>
     * <span class="en">Request URL</span>
     * @param densityDpi <span class="ja">dpi</span>
     * <span class="en">DPI</span>
     * @return <span class="ja">広告要素リスト</span>
     * <span class="en">Advertisement element List</span>
     * @throws Exception <span class="ja">Exception</span>
     * <span class="en">Exception</span>
     */
    public static ArrayList<AdBanner> getAdHtml(DefaultHttpClient httpClient, String requestUrl, int densityDpi) throws Exception {
        // The density is substituted once, so every banner built below shares this wrapper and
        // only #data# is left to fill.
        String adHtml = AD_HTML.replace(AD_HTML_REPLACES_DPI, Integer.toString(densityDpi));
        ArrayList<AdBanner> adList = new ArrayList<AdBanner>();

        // The request runs synchronously on the calling thread, and redirects and cookies follow
        // the client's settings from getHttpClient.
        HttpGet get = new HttpGet(requestUrl);
        HttpResponse res = httpClient.execute(get);
        // ----------------------------------------------------
        // ResponseをInputStreamとして取り出す
        // ----------------------------------------------------
        InputStream responseInputStream = res.getEntity().getContent();
        // No charset is given, so the platform default decodes the body.
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseInputStream));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped; any other line is either a var line carrying ad data or
                // the first line of a plain HTML body.
                if (line.length() != 0) {
                    if (line.startsWith(AD_STARTS)) {
                        // Takes the text between the first and second single quote, e.g. var
                        // a='X:Y'; gives X:Y. A var line without a quote throws
                        // ArrayIndexOutOfBoundsException, which leaves the method through its
                        // throws clause.
                        String adData = line.split(CONST_QUOTE)[1];
                        if (adData.indexOf(AD_EXPAND) != -1) {
                            Log.d(TAG, AD_EXPAND);
                            // The image value is the text after the third colon up to the next
                            // comma, and the click value the text after the fifth colon up to its
                            // comma; e.g. a:b:c:IMG,d:e:CLK,f splits into [a, b, c, IMG,d, e,
                            // CLK,f], giving IMG and CLK.
                            String imgStr = adData.split(CONST_COLON)[3].split(CONST_COMMA)[0];
                            String clickStr = adData.split(CONST_COLON)[5].split(CONST_COMMA)[0];
                            // Backslashes are removed only after both values are inserted, so
                            // escape characters carried over from the quoted script string are
                            // stripped from the finished tag.
                            line = adHtml.replace(AD_HTML_REPLACES_DATA, AD_TAG.replace(AD_TAG_REPLACES_CLICK, clickStr)
                                    .replace(AD_TAG_REPLACES_IMG, imgStr)
                                    .replace(CONST_BACK_SLASH, CONST_EMPTY));
                            // Only EXPAND ads are built as AD_TYPE_EXPAND; every other banner is
                            // AD_TYPE_NORMAL.
                            adList.add(new AdBanner(line, AdView.AD_TYPE_EXPAND));
                            Log.d(TAG, "ResponseHtml: " + line);
                        } else if (adData.indexOf(AD_ADIMAGE) != -1) {
                            Log.d(TAG, AD_ADIMAGE);
                            // The data is split on | into two parts; the image value is the third
                            // colon field of the first part and the click value the third colon
                            // field of the second, e.g. x:y:IMG|x:y:CLK gives IMG and CLK. A value
                            // containing a colon is cut at that colon.
                            String imgStr = ((adData.split("\\|"))[0].split(CONST_COLON))[2];
                            String clickStr = ((adData.split("\\|"))[1].split(CONST_COLON))[2];
                            line = adHtml.replace(AD_HTML_REPLACES_DATA, AD_TAG.replace(AD_TAG_REPLACES_CLICK, clickStr)
                                    .replace(AD_TAG_REPLACES_IMG, imgStr)
                                    .replace(CONST_BACK_SLASH, CONST_EMPTY));
                            adList.add(new AdBanner(line, AdView.AD_TYPE_NORMAL));
                            Log.d(TAG, "ResponseHtml: " + line);
                        } else if (line.indexOf(AD_AE) == -1) {
                            line = adHtml.replace(AD_HTML_REPLACES_DATA, adData.replace(CONST_BACK_SLASH, CONST_EMPTY));
                            adList.add(new AdBanner(line, AdView.AD_TYPE_NORMAL));
                            Log.d(TAG, "ResponseHtml: " + line);
                        }
                    } else {
                        // A first non-blank line not starting with var marks a plain HTML
                        // response: it and every remaining line are joined with no line breaks
                        // into one banner, which exhausts the reader so the outer loop ends.
                        StringBuilder responseHtml = new StringBuilder(line);
                        String responseLine = null;
                        while (true) {
                            responseLine = reader.readLine();

                            if (responseLine == null) {
                                break;
                            }
                            responseHtml.append(responseLine);

                        }
                        // This markup is stored as it came, without the AD_HTML wrapper or its dpi
                        // meta tag.
                        adList.add(new AdBanner(responseHtml.toString(), AdView.AD_TYPE_NORMAL));
                        Log.d(TAG, "ResponseHtml: " + responseHtml.toString());
                    }
                }
            }
        } finally {
            // The streams are closed on every path, also when parsing throws, which releases the
            // connection.
            reader.close();
            responseInputStream.close();
        }
        // Empty when the body has only blank lines or only var lines containing AE.
        return adList;
    }

    /**
     * <span class="ja">広告幅を取得します。</span>
     * <span class="en">Gets an advertising width.</span>
     *
     * @param configs <span class="ja">設定現在値</span>
     * <span class="en">Setting information</span>
     * @return <span class="ja">横サイズ dpi</span>
     * <span class="en">Horizontal size</span>
     */
    public static int getAdWidth(Properties configs) {
        // Returns the text before the first X, e.g. 320X50 gives 320; a missing size throws
        // NullPointerException and a non-numeric width throws NumberFormatException.
        return Integer.parseInt(configs.getProperty(CFG_AAMSZ).split(CONST_X)[0]);
    }

    /**
     * <span class="ja">タグ設定の attribute 値を取得します。</span>
     *
     * @param attributeSet <span class="ja">AttributeSet</span>
     * <span class="en">AttributeSet</span>
     * @param configs      <span class="ja">設定現在値</span>
     * <span class="en">Setting information</span>
     * @return <span class="ja">設定</span>
     * <span class="en">setting</span>
     */
    public static Properties getAttributeSettings(AttributeSet attributeSet, Properties configs) {
        // Width and height are only collected here and used after the loop, because an explicit
        // AAMSZ, found at any position, takes precedence over them.
        String width = null;
        String height = null;
        for (int i = 0, size = attributeSet.getAttributeCount(); i < size; i++) {
            String name = attributeSet.getAttributeName(i);

            if (ATTR_ADSERVER.equals(name)) {
                setAdserver(attributeSet.getAttributeValue(i), configs);
            } else if (ATTR_SITE.equals(name)) {
                setSite(attributeSet.getAttributeValue(i), configs);
            } else if (ATTR_AREA.equals(name)) {
                setArea(attributeSet.getAttributeValue(i), configs);
            } else if (ATTR_AAMSZ.equals(name)) {
                setAamsz(attributeSet.getAttributeValue(i), configs);
                // The same string feeds both AAMSZ and CL, so the request reports a display size
                // equal to the ad size.
                setCl(attributeSet.getAttributeValue(i), configs);
            } else if (ATTR_CPC.equals(name)) {
                setCpc(attributeSet.getAttributeValue(i), configs);
            } else if (ATTR_ROTATION_NUM.equals(name)) {
                setRotationNum(attributeSet.getAttributeValue(i), configs);
            } else if (ATTR_ROTATION_INTERVAL.equals(name)) {
                setRotationInterval(attributeSet.getAttributeValue(i), configs);
            } else if (ATTR_ADDEDPARAMS.equals(name)) {
                setAddedparams(attributeSet.getAttributeValue(i), configs);
            } else if (ATTR_LAYOUT_WIDTH.equals(name)) {
                // Keeps the part before the first dot, e.g. 320.0dip gives 320; a value without a
                // dot, such as 320dp, stays whole.
                width = attributeSet.getAttributeValue(i).split(CONST_REGEXP_DOT)[0];
            } else if (ATTR_LAYOUT_HEIGHT.equals(name)) {
                height = attributeSet.getAttributeValue(i).split(CONST_REGEXP_DOT)[0];
            }

        }

        // A size is derived from the layout only if neither the config resource nor an AAMSZ
        // attribute set one, and only if both dimensions were found; e.g. 320 and 50 give 320X50
        // for both AAMSZ and CL.
        if (configs.getProperty(CFG_AAMSZ) == null) {
            if (width != null && height != null) {
                String size = width + CONST_X + height;
                setAamsz(size, configs);
                setCl(size, configs);
            }
        }
        // The same instance passed in is returned, now holding the attribute values.
        return configs;
    }

    /**
     * <span class="ja">Application 設定を取得します。</span>
     * <span class="en">Gets Application configuration.</span>
     *
     * @return <span class="ja">Application 設定値</span>
     * <span class="en">Application configuration</span>
     */
    public static Properties getConfig() {
        // Loads key=value pairs from a classpath resource; if the resource is absent the result is
        // empty, and a read failure is logged rather than thrown, keeping any entries already
        // read.
        Properties configs = new Properties();
        InputStream is = AdViewUtil.class.getResourceAsStream(CFG_FILE_PATH);
        if (is != null) {
            try (is) {
                configs.load(is);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return configs;
    }

    private static Cookie getCookie(Properties configs) {
        BasicClientCookie cookie = new BasicClientCookie(COOKIE_GUID, configs.getProperty(CFG_GUID));
        String[] urlAry = configs.getProperty(CFG_ADSERVER).split(CONST_URL_SCHEME_SEP);
        cookie.setSecure(CONST_URL_SCHEME_HTTPS.equals(urlAry[0]));
        cookie.setDomain(urlAry[1]);
        cookie.setPath(COOKIE_PATH);
        return cookie;
    }

    /**
     * <span class="ja">Httpクライアントを生成します。</span>
     * <span class="en">Generate an HTTP client.</span>
     *
     * @param userAgent <span class="ja">ユーザーエージェント</span>
     * <span class="en">User Agent</span>
     * @param configs   <span class="ja">設定プロパティ</span>
     * <span class="en">Setting Properties</span>
     * @return <span class="ja">Httpクライアント</span>
     * <span class="en">HTTP client</span>
     */
    public static DefaultHttpClient getHttpClient(String userAgent, Properties configs) {
        HttpParams httpParams = new BasicHttpParams();
        // Redirects are followed and cookies are handled with the browser-compatible policy, so
        // the GUID cookie added below lives in the client's store together with any the server
        // sets.
        HttpClientParams.setRedirecting(httpParams, true);
        HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setUserAgent(httpParams, userAgent);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        // Each call returns a new client with its own cookie store, holding only the GUID cookie
        // at first.
        client.getCookieStore().addCookie(getCookie(configs));
        return client;
    }

    /**
     * <span class="ja">文字列からMD5を計算します。</span>
     * <span class="en">Calculate an MD5 from a string.</span>
     *
     * @param source <span class="ja">文字列</span>
     * <span class="en">string</span>
     * @return <span class="ja">MD5文字列</span>
     * <span class="en">MD5 char string</span>
     * @throws Exception <span class="ja">Exception</span>
     * <span class="en">Exception</span>
     */
    private static String getMD5(String source) throws Exception {
        MessageDigest md = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
        // Bytes come from the platform default charset.
        byte[] messageDigest = md.digest(source.getBytes());
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < messageDigest.length; i++) {
            // Java bytes are signed, so negatives are moved into 0..255, e.g. -1 becomes 255 (ff);
            // values below 16 get a leading zero, e.g. 10 becomes 0a, so each of the 16 digest
            // bytes yields two digits and the result is 32 lowercase hex characters.
            int intVal = messageDigest[i];
            if (intVal < 0) {
                intVal = 256 + intVal;
            }
            if (intVal < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toString(intVal, 16));
        }
        return hexString.toString();
    }

    /**
     * <span class="ja">リクエストURLを取得します。</span>
     * <span class="en">Gets request URL.</span>
     *
     * @param configs <span class="ja">設定値</span>
     * <span class="en">Setting information</span>
     * @return <span class="ja">リクエストURL</span>
     * <span class="en">Request URL</span>
     */
    public static String getRequestUrl(Properties configs) {

        // Each setting is appended as NAME=value/, e.g. SITE=abc/; a key never set appears as the
        // text null, since StringBuilder writes a null String that way.
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(configs.getProperty(CFG_ADSERVER)).append(CONST_SLASH);
        requestUrl.append(AD_REQUEST_BSERVERS);
        requestUrl.append(AD_REQUEST_LANG).append(CONST_EQUALS).append(configs.getProperty(CFG_LANG)).append(CONST_SLASH);
        requestUrl.append(AD_REQUEST_GMS).append(CONST_EQUALS).append(configs.getProperty(CFG_GMS)).append(CONST_SLASH);
        requestUrl.append(AD_REQUEST_SDKV).append(CONST_EQUALS).append(configs.getProperty(CFG_SDKV)).append(CONST_SLASH);
        requestUrl.append(AD_REQUEST_PAGEID).append(CONST_EQUALS).append(configs.getProperty(CFG_PAGEID)).append(CONST_SLASH);
        requestUrl.append(AD_REQUEST_SITE).append(CONST_EQUALS).append(configs.getProperty(CFG_SITE)).append(CONST_SLASH);
        requestUrl.append(AD_REQUEST_AREA).append(CONST_EQUALS).append(configs.getProperty(CFG_AREA)).append(CONST_SLASH);
        requestUrl.append(AD_REQUEST_AAMSZ).append(CONST_EQUALS).append(configs.getProperty(CFG_AAMSZ)).append(CONST_SLASH);
        requestUrl.append(AD_REQUEST_CL).append(CONST_EQUALS).append(configs.getProperty(CFG_CL)).append(CONST_SLASH);
        // With CPC on, one AAMB segment is requested per rotation slot, e.g. rotationNum 3 adds
        // AAMB1/AAMB2/AAMB3/, and rotationNum has to parse as an integer; otherwise a single AAMB1
        // is added without a trailing slash.
        if (AdViewUtil.isCpc(configs)) {
            requestUrl.append(getAambs(Integer.parseInt(configs.getProperty(CFG_ROTATION_NUM))));
        } else {
            requestUrl.append(AD_REQUEST_AAMB).append(1);
        }
        Log.d(TAG, "RequestUrl: " + requestUrl.toString());
        return requestUrl.toString();
    }

    /**
     * <span class="ja">ローテーションの間隔を取得します。</span>
     * <span class="en">Gets rotation interval.</span>
     *
     * @param configs <span class="ja">設定現在値</span>
     * <span class="en">Setting information</span>
     * @return <span class="ja">ローテーションの間隔</span>
     * <span class="en">Rotation interval</span>
     */
    public static int getRotationInterval(Properties configs) {
        // Throws NumberFormatException when the value is unset or not an integer.
        return Integer.parseInt(configs.getProperty(CFG_ROTATION_INTERVAL));
    }

    /**
     * <span class="ja">WebViewの設定を適用させます。</span>
     * <span class="en">Set WebView.</span>
     *
     * @param webView <span class="ja">WebView</span>
     * <span class="en">WebView</span>
     * @return <span class="ja">設定適用済WebView</span>
     * <span class="en">WebView has set.</span>
     */
    public static WebView initView(WebView webView) {
        // The view is returned hidden and stays invisible until a caller makes it visible.
        webView.setVisibility(View.INVISIBLE);

        webView.setPadding(0, 0, 0, 0);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // With caching off, loading the same URL again fetches it anew instead of serving a stored
        // copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollbarOverlay(true);

        return webView;
    }

    /**
     * <span class="ja">CPCが設定されているか判定します。</span>
     * <span class="en">Determine whether the CPC is set.</span>
     *
     * @param configs <span class="ja">設定現在値</span>
     * <span class="en">Setting information</span>
     * @return <span class="ja">設定済:true　未設定:false</span>
     * <span class="en">Set:true Not Set:false</span>
     */
    public static boolean isCpc(Properties configs) {
        // Case-insensitive match against TRUE; null or any other value, e.g. yes, counts as false.
        return CONST_TRUE.equalsIgnoreCase(configs.getProperty(CFG_CPC));
    }

    /**
     * <span class="ja">広告サイズを設定します。</span>
     *
     * @param aamsz   <span class="ja">広告サイズ</span>
     * @param configs <span class="ja">設定現在値</span>
     */
    public static void setAamsz(String aamsz, Properties configs) {
        // Does not touch CL; getAttributeSettings calls setCl next to it so both carry the same
        // size.
        configs.setProperty(CFG_AAMSZ, aamsz);
    }

    /**
     * <span class="ja">独自広告確認用URLパラメータを設定します。</span>
     *
     * @param addedparams <span class="ja">独自広告確認用URLパラメータ</span>
     * @param configs     <span class="ja">設定現在値</span>
     */
    public static void setAddedparams(String addedparams, Properties configs) {
        configs.setProperty(CFG_ADDEDPARAMS, addedparams);
    }

    /**
     * <span class="ja">広告サーバを設定します。</span>
     *
     * @param adserver <span class="ja">広告サーバ</span>
     * @param configs  <span class="ja">設定現在値</span>
     */
    public static void setAdserver(String adserver, Properties configs) {
        configs.setProperty(CFG_ADSERVER, adserver);
    }

    /**
     * <span class="ja">エリアを設定します。</span>
     *
     * @param area    <span class="ja">エリア</span>
     * @param configs <span class="ja">設定現在値</span>
     */
    public static void setArea(String area, Properties configs) {
        configs.setProperty(CFG_AREA, area);
    }

    /**
     * <span class="ja">表示されるサイズ情報を設定します。</span>
     *
     * @param cl      <span class="ja">表示サイズ（幅X高さ）</span>
     * @param configs <span class="ja">設定現在値</span>
     */
    public static void setCl(String cl, Properties configs) {
        configs.setProperty(CFG_CL, cl);
    }

    /**
     * <span class="ja">CPC向け設定を設定します。</span>
     *
     * @param cpc     <span class="ja">true:ローテーション広告が表示される　false:通常のディスプレイ広告がローテーションせずに表示</span>
     * @param configs <span class="ja">設定現在値</span>
     */
    public static void setCpc(String cpc, Properties configs) {
        // Stored upper-cased, though isCpc ignores case anyway; a null argument throws
        // NullPointerException.
        configs.setProperty(CFG_CPC, cpc.toUpperCase());
    }

    /**
     * <span class="ja">GUIDを設定します。</span>
     *
     * @param context <span class="ja">Context</span>
     * @param configs <span class="ja">設定現在値</span>
     * @throws Exception <span class="ja">例外</span>
     */
    public static void setGUID(Context context, Properties configs) throws Exception {
        // The GUID persists in private app preferences and is reused across launches; only when
        // none is stored is a new one made by hashing a random UUID with MD5.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String guid = prefs.getString(SHARED_PREF_GUID, CONST_EMPTY);
        if (guid == null || guid.length() == 0) {
            guid = getMD5(UUID.randomUUID().toString());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SHARED_PREF_GUID, guid);
            // commit writes the preference synchronously before the GUID is used below.
            editor.commit();
        }
        configs.setProperty(CFG_GUID, guid);
        // CookieSyncManager has to be created before getInstance is called; the GUID cookie is set
        // for the adserver URL so the WebView sends the same id as the Apache client, and sync
        // flushes it.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(configs.getProperty(CFG_ADSERVER), COOKIE_GUID + CONST_EQUALS + guid);
        CookieSyncManager.getInstance().sync();
        Log.d(TAG, "GUID: " + guid);
    }

    /**
     * <span class="ja">画面情報を設定します。</span>
     *
     * @param context <span class="ja">Context</span>
     * @param configs <span class="ja">設定現在値</span>
     */
    public static void setGms(Context context, Properties configs) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Height comes first, e.g. 1920X1080 for a screen 1080 wide and 1920 tall, the reverse of
        // the width-first AAMSZ format.
        configs.setProperty(CFG_GMS, displayMetrics.heightPixels + CONST_X + displayMetrics.widthPixels);
    }

    /**
     * <span class="ja">言語を設定します。</span>
     *
     * @param rootView <span class="ja">Viewのroot親</span>
     * @param configs  <span class="ja">設定現在値</span>
     */
    // ロケールから言語を取得
    public static void setLang(View rootView, Properties configs) {
        // The language code is upper-cased, e.g. ja becomes JA.
        String lang = rootView.getResources().getConfiguration().locale.getLanguage().toUpperCase();
        // Keeps only text before the first comma, e.g. EN,JA gives EN, and turns hyphens into
        // underscores, e.g. ZH-TW becomes ZH_TW.
        if (lang.indexOf(",") > -1) {
            lang = (lang.substring(0, lang.indexOf(",")));
        }
        if (lang.indexOf("-") > -1) {
            lang = lang.replace(CONST_HYPHEN, CONST_UNDER_SCORE);
        }
        configs.setProperty(CFG_LANG, lang);
    }

    /**
     * <span class="ja">PageIDを設定します。</span>
     *
     * @param configs <span class="ja">設定現在値</span>
     */
    public static void setPageid(Properties configs) {
        // Seeded from the current time, so two calls in the same millisecond give the same id;
        // nextInt(99999999) yields 0 to 99999998, which always fits the eight-digit format.
        Random random = new Random(System.currentTimeMillis());
        configs.setProperty(CFG_PAGEID, String.format(FORMAT_PAGEID, random.nextInt(99999999)));
    }

    /**
     * <span class="ja">ローテーションの間隔を設定します。</span>
     *
     * @param rotationInterval <span class="ja">ローテーションの間隔</span>
     * @param configs          <span class="ja">設定現在値</span>
     */
    public static void setRotationInterval(String rotationInterval, Properties configs) {
        // Stored unparsed; getRotationInterval parses it, so a bad value surfaces only there.
        configs.setProperty(CFG_ROTATION_INTERVAL, rotationInterval);
    }

    /**
     * <span class="ja">ローテーション数を設定します。</span>
     *
     * @param rotationNum <span class="ja">ローテーション数</span>
     * @param configs     <span class="ja">設定現在値</span>
     */
    public static void setRotationNum(String rotationNum, Properties configs) {
        // Stored unparsed; getRequestUrl parses it only when CPC is on.
        configs.setProperty(CFG_ROTATION_NUM, rotationNum);
    }

    /**
     * <span class="ja">サイト名を設定します。</span>
     *
     * @param site    <span class="ja">サイト名</span>
     * @param configs <span class="ja">設定現在値</span>
     */
    public static void setSite(String site, Properties configs) {
        configs.setProperty(CFG_SITE, site);
    }

    /**
     * <span class="ja">ユーザーエージェントを設定します。</span>
     * <span class="en">Sets User-Agent.</span>
     *
     * @param webSettings <span class="ja">WebSettings</span>
     * <span class="en">WebSettings</span>
     */
    public static void setUserAgent(WebSettings webSettings) {
        // The suffix check keeps repeated calls from appending the marker more than once.
        if (!webSettings.getUserAgentString().endsWith(USER_AGENT)) {
            webSettings.setUserAgentString(webSettings.getUserAgentString() + USER_AGENT);
            Log.d(TAG, "User-Agent: " + webSettings.getUserAgentString());
        }
    }

}
