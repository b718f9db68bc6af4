/*
 * Turns an incoming GCM push into a system notification. onMessageReceived prefixes the "message"
 * payload with an XML declaration and passes it to parseMessage, which reads the attributes of an
 * "n" element into a PushNotification. If that carries message text, the service may download an
 * image synchronously, crop it to a centred square, and build a notification that opens
 * SplashScreenActivity. All of this runs within one callback, so the image download must finish
 * before the notification is built.
 */
package com.obdanix.UI.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.obdanix.UI.SplashScreenActivity;
import com.obdanix.UI.Utils.ActivityUtils;
import com.obdanix.UI.data.PushNotification;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Its only state is local to each callback, so separate pushes share nothing except the fixed
 * notification id and PendingIntent request code.
 */
public class GCMPushReceiverService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The payload is expected to be an XML fragment without a declaration, such as an "n"
        // element whose attributes hold the data.
        String message = data.getString("message");

        if(from.startsWith("/topics/")){
            //This is message from topic
        }else{
            //This is message from single device
        }

        message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + message;
        // parseMessage returns a PushNotification even when parsing fails, so the object is never
        // null here, but any of its fields can be null.
        PushNotification notification = parseMessage(new ByteArrayInputStream(message.getBytes()));

        String msgText = notification.messageText;
        String ticker = notification.tickerText;
        String bigImageUrl = notification.bigImageUrl;

        // Without a "d2" attribute nothing is shown, even if the rest of the payload parsed.
        if(msgText != null) {
            int heightDp = 64;
            // A one-element array lets the anonymous response handler assign the bitmap while the
            // local reference stays final.
            final Bitmap[] iconBitmap = {null};
            if(bigImageUrl != null && !bigImageUrl.isEmpty()) {
                // SyncHttpClient blocks and calls the handler on the current thread, so the
                // download has finished before the fallback check below.
                SyncHttpClient syncClient = new SyncHttpClient();
                syncClient.get(this, bigImageUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        Bitmap croppedBmp = null;
                        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bmp != null) {

                            int width = bmp.getWidth();
                            int height = bmp.getHeight();



                            // These steps take the largest centred square. For 400x300, side =
                            // 300, cropW = (400-300)/2 = 50 and cropH = 0, keeping x from 50 to
                            // 350. For 300x400, newHeight = 400-100 = 300, cropW = 0 and cropH =
                            // 50. A square image is kept whole.
                            int newWidth = height;
                            if(height> width){
                                newWidth = width;
                            }

                            int newHeight = height;
                            if(height> width){
                                newHeight = height - (height- width);
                            }

                            int cropW = (width - height) / 2;
                            // One of the two offsets is negative unless the image is square, so it
                            // is clamped to zero.
                            cropW = (cropW < 0) ? 0: cropW;
                            int cropH = (height - width) / 2;
                            cropH = (cropH < 0)? 0: cropH;
                            croppedBmp = Bitmap.createBitmap(bmp, cropW, cropH, newWidth, newHeight);
                        }

                        // A decoded and cropped bitmap is stored only when decodeByteArray could
                        // read the downloaded bytes.
                        if (croppedBmp != null) {

                            int heightPixels = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
                            int widthPixels = heightPixels;

                            Bitmap bmpZoomIn = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
                            if(bmpZoomIn != null) {
                                iconBitmap[0] = bmpZoomIn;
                            }
                            iconBitmap[0] = croppedBmp;
                        }
                    }

                    // On a failed download iconBitmap stays null, so the banner fallback below is
                    // used.
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
            }
            // The banner is used when there is no URL, the download fails, or the bytes cannot be
            // decoded as an image.
            if(iconBitmap[0] == null){
                iconBitmap[0] = BitmapFactory.decodeResource(getResources(),
                        R.drawable.appicon_banner);
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, every push shares one PendingIntent,
            // and each new push replaces its extras with the latest values.
            int dummyRequestID = 0;
            Intent notificationIntent = null;
            PendingIntent contentIntent = null;

            notificationIntent = new Intent(this, SplashScreenActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing SplashScreenActivity at the
            // top of the task instead of stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Records whether ActivityUtils reports the app as running at the moment the
            // notification is built, not when it is tapped.
            notificationIntent.putExtra("alreadyRunning", ActivityUtils.isAppAlreadyRunning(this));
            contentIntent = PendingIntent.getActivity(this, dummyRequestID,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.BigPictureStyle bigPicStyle = null;
            NotificationCompat.BigTextStyle bigText = null;
            // The picture style needs a URL longer than ten characters. A non-empty URL of ten
            // characters or fewer is still fetched above, but gets the text style. If the picture
            // style is chosen and the download failed, the banner is shown as the big picture.
            if(bigImageUrl != null && bigImageUrl.length() > 10){
                bigPicStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(iconBitmap[0]);
                bigPicStyle.setSummaryText(msgText);
            }else{
                bigText = new NotificationCompat.BigTextStyle()
                        .bigText(msgText);
            }
            // A fixed id means each new push replaces the notification that is already shown,
            // rather than adding another.
            int nId = 0;
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.applogo)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(msgText)
                            .setTicker(ticker)
                            .setAutoCancel(true)
                            .setSound(sound)
                            .setContentIntent(contentIntent);
            // Exactly one of the two styles was created above, so this branch applies whichever
            // one exists.
            if(bigImageUrl != null && bigImageUrl.length() > 10 && bigPicStyle!= null){
                mBuilder.setStyle(bigPicStyle);
            }else if(bigText != null){
                mBuilder.setStyle(bigText);
            }

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(nId, mBuilder.build());
        }
    }

    /**
     * Parses the stream with SAX and fills a single PushNotification from the attributes of any
     * "n" element. Configuration, parse and IO errors are printed and swallowed, and the partly
     * filled object is returned.
     */
    private PushNotification parseMessage(InputStream inputStream) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        final PushNotification notification = new PushNotification();
        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // Resolve external entities to empty input instead of fetching them
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            DefaultHandler dh = new DefaultHandler() {

                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                }

                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) throws SAXException {
                    super.startElement(uri, localName, qName, attributes);

                    // Matches on localName, which the namespace-aware factory fills in.
                    if (localName.equals("n")) {
                        // When the stream holds more than one "n" element, each one overwrites
                        // these fields. Attributes that are only copied when present keep the
                        // earlier element's values.
                        notification.id = attributes.getValue("i");
                        if(notification.id != null){
                            // idHash is the absolute value of String.hashCode, so an id of "a"
                            // gives 97, and negative hashes become positive.
                            int hc = notification.id.hashCode();
                            hc = hc < 0 ? hc *(-1): hc;
                            notification.idHash = hc;
                        }
                        notification.tickerText = attributes.getValue("d1");
                        notification.messageText = attributes.getValue("d2");
                        notification.piValue = attributes.getValue("pi");
                        notification.pdValue = attributes.getValue("pd");


                        // "s" is hour, minute and second separated by '-'. "8-30-0" gives
                        // startHour 8, startMinute 30, startSecond 0. Tokens after the third are
                        // ignored. A non-numeric token stops the loop through the catch, so "8-x"
                        // sets only startHour.
                        String scheduleTime = attributes.getValue("s");
                        if (scheduleTime != null && !scheduleTime.equals("")) {
                            try {
                                StringTokenizer st = new StringTokenizer(scheduleTime, "-");
                                int index = 0;
                                while (st.hasMoreElements()) {
                                    int time = Integer.parseInt(st.nextToken());
                                    if (index == 0) {
                                        notification.startHour = time;
                                    } else if (index == 1) {
                                        notification.startMinute = time;
                                    } else if (index == 2) {
                                        notification.startSecond = time;
                                    }
                                    index++;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // "e" uses the same dash-separated hour-minute-second format and the same
                        // partial-fill behaviour as "s".
                        String endTime = attributes.getValue("e");
                        if (endTime != null && !endTime.equals("")) {
                            try {
                                StringTokenizer st = new StringTokenizer(endTime, "-");
                                int index = 0;
                                while (st.hasMoreElements()) {
                                    int time = Integer.parseInt(st.nextToken());
                                    if (index == 0) {
                                        notification.endHour = time;
                                    } else if (index == 1) {
                                        notification.endMinute = time;
                                    } else if (index == 2) {
                                        notification.endSecond = time;
                                    }
                                    index++;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // "a" separates with ':' and has only two parts, so "7:45" gives alarmHour
                        // 7 and alarmMinute 45.
                        String alarmTime = attributes.getValue("a");
                        if (alarmTime != null && !alarmTime.equals("")) {
                            try {
                                StringTokenizer st = new StringTokenizer(alarmTime, ":");
                                int index = 0;
                                while (st.hasMoreElements()) {
                                    int time = Integer.parseInt(st.nextToken());
                                    if (index == 0) {
                                        notification.alarmHour = time;
                                    } else if (index == 1) {
                                        notification.alarmMinute = time;
                                    }
                                    index++;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        notification.pValue = attributes.getValue("p");

                        notification.rdValue = attributes.getValue("rd");

                        // "rt" follows the dash-separated hour-minute-second format of "s".
                        String repeatTime = attributes.getValue("rt");
                        if (repeatTime != null && !repeatTime.equals("")) {
                            try {
                                StringTokenizer st = new StringTokenizer(repeatTime, "-");
                                int index = 0;
                                while (st.hasMoreElements()) {
                                    int time = Integer.parseInt(st.nextToken());
                                    if (index == 0) {
                                        notification.repeatHour = time;
                                    } else if (index == 1) {
                                        notification.repeatMinute = time;
                                    } else if (index == 2) {
                                        notification.repeatSecond = time;
                                    }
                                    index++;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        notification.atValue = attributes.getValue("at");
                        notification.cValue = attributes.getValue("c");

                        // With "t" missing, Integer.parseInt(null) throws NumberFormatException.
                        // The catch leaves timeType at the value PushNotification already holds.
                        String timeType = attributes.getValue("t");
                        try {
                            notification.timeType = Integer.parseInt(timeType);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Optional attributes are assigned only when present, so an absent one
                        // never overwrites the field with null.
                        if (attributes.getValue("iu") != null) {
                            notification.bigImageUrl = attributes.getValue("iu");
                        }

                        if (attributes.getValue("au") != null) {
                            notification.audioUrl = attributes.getValue("au");
                        }

                        // A non-numeric "dt" is logged and leaves delayTimerMin unchanged.
                        if (attributes.getValue("dt") != null) {
                            String delayTimerMin = attributes.getValue("dt");
                            try {
                                notification.delayTimerMin = Integer.parseInt(delayTimerMin);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (attributes.getValue("nd") != null) {
                            notification.ndValue = attributes.getValue("nd");
                        }
                        if (attributes.getValue("ns") != null) {
                            notification.nsValue = attributes.getValue("ns");
                        }
                        // "l" is parsed as an integer the same way as "dt", and bad input leaves
                        // notifyLights unchanged.
                        if (attributes.getValue("l") != null) {
                            String notifyLights = attributes.getValue("l");
                            try {
                                notification.notifyLights = Integer.parseInt(notifyLights);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (attributes.getValue("two") != null){
                            notification.twoValue = attributes.getValue("two");
                        }
                        if (attributes.getValue("three") != null){
                            notification.threeValue = attributes.getValue("three");
                        }
                        if (attributes.getValue("wifi") != null){
                            notification.wifiValue = attributes.getValue("wifi");
                        }

                        if (attributes.getValue("cid") != null){
                            notification.cidValue = attributes.getValue("cid");
                        }
                        if (attributes.getValue("cn") != null){
                            notification.cnValue = attributes.getValue("cn");
                        }
                        // "x" behaves like "t": if it is missing or not numeric, the exception is
                        // logged and expandNotification keeps its prior value.
                        String expandNotification = attributes.getValue("x");
                        try {
                            notification.expandNotification = Integer.parseInt(expandNotification);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {
                    super.endElement(uri, localName, qName);
                }

                @Override
                public void characters(char[] ch, int start, int length)
                        throws SAXException {
                    super.characters(ch, start, length);
                }
            };

            xr.setContentHandler(dh);
            // Fields assigned before a SAXException stay set, because the exception is caught
            // outside the parse call.
            xr.parse(new InputSource(inputStream));

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return notification;
    }
}
