/*
 * A foreground service that shows floating chat heads, one per quick-launch channel stored in the
 * database, and gives each a panel that finds the saved Roku device on Wi-Fi, shows the channel,
 * launches it and sends remote keys. onCreate builds the chat head manager and its view adapter.
 * addChatHead stores a channel under a numeric key and adds a head for it. When the manager
 * attaches a panel, CheckSavedDevices checks Wi-Fi and the saved selection, runs discovery and
 * queries each device, and a uuid match calls GetDetail, which binds the detail views, the launch
 * button and the remote buttons. The view fields and rokuClient are rebound on each attach or
 * match, so they refer to the latest panel and device.
 */
package com.bravevan.roku.remote;

import android.app.Notification;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.remote.tv.RokuButton;
import com.bravevan.remote.tv.RokuDeviceInfo;
import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuKey;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.remote.tv.RokuWifiDiscovery;
import com.bravevan.remote.tv.http.RokuHttpResponse;
import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.adapters.RokuDevicesRecyclerAdapter;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.bravevan.roku.remote.models.DetailModel;
import com.bravevan.roku.remote.models.RokuInfo;
import com.android.volley.Request;
import com.android.volley.Response;
import com.example.mylibrary.ui.ChatHead;
import com.example.mylibrary.ui.ChatHeadViewAdapter;
import com.example.mylibrary.ui.MaximizedArrangement;
import com.example.mylibrary.ui.MinimizedArrangement;
import com.example.mylibrary.ui.container.DefaultChatHeadManager;
import com.example.mylibrary.ui.container.WindowManagerContainer;
import com.flipkart.circularImageView.CircularDrawable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChatHeadService extends Service implements RokuButton.RokuButtonActionListener {
    /**
     * Returned from onBind so that in-process clients can call getService and then use the public
     * methods directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private TextView service_name, service_developer, device_id;
    public Button service_launch_btn;
    public ImageView service_image;
    public ProgressBar service_progressBar;
    private FrameLayout layout_list;
    private TextView btn_cancel, btn_gotosetting, text_nowifi, uuid_match_false;
    private LinearLayout dialog_nowifi_linear, dialog_linear;
    private RecyclerView listView;
    private RokuDevicesRecyclerAdapter adapter_new;
    /**
     * Replaced with a new list on every CheckSavedDevices call, then filled with that round's
     * discovery results.
     */
    public static ArrayList<RokuSearchResult> listData;
    private ProgressBar progressBar;
    private WindowManagerContainer windowManagerContainer;
    /**
     * Static so the static addChatHead can reach it; it stays null until onCreate has run, so
     * addChatHead needs the service created first.
     */
    public static DefaultChatHeadManager<String> chatHeadManager;
    /**
     * Maps a chat head key to its inflated panel. attachView fills it, removeView empties the
     * entry, and detachView keeps it so a later attach reuses the same panel.
     */
    private Map<String, View> viewCache = new HashMap<>();
    private TextView text_always, text_once;

    private LinearLayout service_channel_detail, uppar_detail;
    /**
     * Key of the newest chat head. addChatHead increments it before use, so the first head gets
     * key "1". removeChatHead removes that key and decrements, and removeAllChatHeads resets it to
     * 0.
     */
    public static int chatHeadIdentifier = 0;
    View panelView;
    RokuButton leftBtn;
    RokuButton rightBtn;
    RokuButton upBtn;
    RokuButton downBtn;
    RokuButton selectBtn;
    RokuButton backBtn;
    RokuButton fwdBtn;
    RokuButton rwdBtn;
    RokuButton replayBtn;
    RokuButton homeBtn;
    RokuButton playBtn;
    RokuButton pauseBtn;
    RokuButton infoBtn;
    /**
     * Client that the key callbacks send to. CheckSavedDevices and the launch button both reassign
     * it, and the last assignment wins.
     */
    private RokuExControlClient rokuClient;
    ArrayList<RokuInfo> rokuinfo = new ArrayList<>();
    ArrayList<String> roku_modelName = new ArrayList<>();
    TextView wifi;
    ProgressDialog dialog;
    /**
     * Set to the number of discovery results in each search round.
     */
    int lastPos;
    /**
     * Shared by the asynchronous device-info callbacks of one search round, so only the first uuid
     * match opens the details.
     */
    boolean deviceMatched;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public ChatHeadService getService() {
            return ChatHeadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The container hosts the chat head windows, and the manager lays out and drags the heads
        // inside it.
        windowManagerContainer = new WindowManagerContainer(this);
        chatHeadManager = new DefaultChatHeadManager<String>(this, windowManagerContainer);
        chatHeadManager.setViewAdapter(new ChatHeadViewAdapter<String>() {
            @Override
            public View attachView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                // On the first attach the panel is inflated and cached. Later attaches reuse it,
                // but CheckSavedDevices still runs each time, so the device search repeats
                // whenever the panel is shown.
                View cachedView = viewCache.get(key);
                UtilMethods.LogMethod("Service_TEST", "attachView");
                UtilMethods.LogMethod("Service_TEST_keyA", key);
                if (cachedView == null) {
                    UtilMethods.LogMethod("Service_TEST", "attachView11111");
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // panelView is overwritten on each inflation, so it always refers to the most
                    // recently inflated panel.
                    panelView = inflater.inflate(R.layout.service_view, parent, false);
                    progressBar = panelView.findViewById(R.id.progress_services);
                    CheckSavedDevices(ChatHeadService.this, panelView, key);
                    cachedView = panelView;
                    viewCache.put(key, panelView);
                } else {
                    CheckSavedDevices(ChatHeadService.this, cachedView, key);
                }
                parent.addView(cachedView);
                return cachedView;
            }

            @Override
            public void detachView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                // Detaching only takes the view out of the parent and leaves it cached, so nothing
                // is reinflated on the next attach.
                View cachedView = viewCache.get(key);
                UtilMethods.LogMethod("Service_TEST", "detachView");
                UtilMethods.LogMethod("Service_TEST_keyd", key);
                if (cachedView != null) {
                    parent.removeView(cachedView);
                }
            }

            @Override
            public void removeView(String key, ChatHead<? extends Serializable> chatHead, ViewGroup parent) {
                // Removal is final: the channel row stored under this key is deleted and the cache
                // entry dropped. Both happen only if a panel was ever inflated for the key.
                View cachedView = viewCache.get(key);
                UtilMethods.LogMethod("Service_TEST", "removeView");
                UtilMethods.LogMethod("Service_TEST_keyR", key);
                if (cachedView != null) {
                    DataBaseHelper helperM = new DataBaseHelper(ChatHeadService.this);
                    helperM.deleteChannel(key);
                    viewCache.remove(key);
                    parent.removeView(cachedView);
                }
            }

            @Override
            public Drawable getChatHeadDrawable(String key) {
                return ChatHeadService.this.getChatHeadDrawable(key);
            }
        });

        // Heads start collapsed; toggleArrangement and minimize switch between the two
        // arrangements later.
        chatHeadManager.setArrangement(MinimizedArrangement.class, null);
        // Called at the end of onCreate so the service runs in the foreground once its window
        // setup exists.
        moveToForeground();
    }

    /**
     * Loads the channel stored under the key, decodes its saved image bytes into a bitmap and
     * draws it in a circle with a 3-pixel white border. The row must already exist, which
     * addChatHead ensures by storing the channel first.
     */
    private Drawable getChatHeadDrawable(String key) {
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        CircularDrawable circularDrawable = new CircularDrawable();
        DataBaseHelper helperM = new DataBaseHelper(ChatHeadService.this);
        DetailModel m = helperM.GetQuickLaunchChannel(key);
        byte[] image = m.getImageBitmap();
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        circularDrawable.setBitmapOrTextOrIcon(bitmap);
        circularDrawable.setBorder(Color.WHITE, 3f);
        return circularDrawable;
    }

    /**
     * Builds a minimum-priority notification with the launcher icon and starts the foreground
     * state with id 1.
     */
    private void moveToForeground() {
        Notification foregroundNotification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(Notification.PRIORITY_MIN)
                .build();

        startForeground(1, foregroundNotification);
    }


    /**
     * Increments the counter and stores the channel under the new key before adding the head, so
     * the adapter's database lookups for the drawable and the details find the row. For example,
     * two calls after a reset give keys "1" and "2". The new head is then raised above the others.
     */
    public static void addChatHead(Context context, String name, String developer, byte[] image, String uuid, int channelId) {
        chatHeadIdentifier++;
        UtilMethods.ShortCutChannel(context, name, developer, String.valueOf(chatHeadIdentifier), image, uuid, channelId);
        chatHeadManager.addChatHead(String.valueOf(chatHeadIdentifier), false, true);
        chatHeadManager.bringToFront(chatHeadManager.findChatHeadByKey(String.valueOf(chatHeadIdentifier)));
    }

    /**
     * Removes only the head whose key equals the counter, then decrements. With heads 1 to 3,
     * successive calls remove 3, then 2, then 1.
     */
    public void removeChatHead() {
        chatHeadManager.removeChatHead(String.valueOf(chatHeadIdentifier), true);

        chatHeadIdentifier--;
    }

    /**
     * Resets the counter before removing, so the next addChatHead starts again at key "1".
     */
    public void removeAllChatHeads() {
        chatHeadIdentifier = 0;
        chatHeadManager.removeAllChatHeads(true);
    }

    /**
     * Switches between minimized and maximized, choosing by the type of the arrangement that is
     * active now.
     */
    public void toggleArrangement() {
        if (chatHeadManager.getActiveArrangement() instanceof MinimizedArrangement) {
            chatHeadManager.setArrangement(MaximizedArrangement.class, null);
        } else {
            chatHeadManager.setArrangement(MinimizedArrangement.class, null);
        }
    }

    /**
     * Asks the manager to reload the drawable of the newest head only, the one keyed by the
     * current counter.
     */
    public void updateBadgeCount() {
        chatHeadManager.reloadDrawable(String.valueOf(chatHeadIdentifier));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the window container that was created in onCreate.
        windowManagerContainer.destroy();
    }

    public void minimize() {
        chatHeadManager.setArrangement(MinimizedArrangement.class, null);
    }

    /**
     * The launch button is made visible again after both a successful launch and an error-status
     * reply. It relies on service_launch_btn having been bound by GetDetail.
     */
    public RokuExControlClient.HttpCallback HttpCallback_launch = new RokuExControlClient.HttpCallback() {
        // Logs the launch and shows the launch button again.
        @Override
        public void onSuccess(RokuHttpResponse rokuHttpResponse) {
            Log.d("url_keydown_launch", "INSTALLED");
            service_launch_btn.setVisibility(View.VISIBLE);

        }

        @Override
        public void onErrorStatus(String error) {
            service_launch_btn.setVisibility(View.VISIBLE);
            Log.d("url_keydown_launch_ER", error);
            Toast.makeText(ChatHeadService.this, error, Toast.LENGTH_LONG).show();

        }

        @Override
        public void onFailure(Response response, Throwable e) {
            Log.d("DATABASE_ERROR_fai", "onFailure");

        }

        @Override
        public void onError(Request request, IOException ex) {
            Log.d("DATABASE_ERROR_ori", "onError");
            Toast.makeText(ChatHeadService.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Switches the panel from the device list to the channel detail view and rebinds every detail
     * and button field from the given panel. It hides rewind, pause, forward and play, and makes
     * this service the listener for all thirteen remote buttons. It then loads the channel stored
     * under key. It reads layout_list and service_channel_detail, so CheckSavedDevices must have
     * bound them first.
     */
    public void GetDetail(final Context context, String key, final View view, String uuid_selected, final RokuSearchResult searchResult) {
        layout_list.setVisibility(View.GONE);
        service_channel_detail.setVisibility(View.VISIBLE);
        uppar_detail = view.findViewById(R.id.uppar_detail_layout);
        service_name = view.findViewById(R.id.app_name_service);
        device_id = view.findViewById(R.id.device_id_service);
        service_developer = view.findViewById(R.id.app_developer_service);
        service_image = view.findViewById(R.id.image_header_service);
        service_progressBar = view.findViewById(R.id.progressdetail_small_service);
        service_launch_btn = view.findViewById(R.id._btn_launch_service);
        uuid_match_false = view.findViewById(R.id.uuid_not_match);
        upBtn = view.findViewById(R.id.upBtn);
        rightBtn = view.findViewById(R.id.rightBtn);
        downBtn = view.findViewById(R.id.downBtn);
        leftBtn = view.findViewById(R.id.leftBtn);
        homeBtn = view.findViewById(R.id.homeBtn);
        selectBtn = view.findViewById(R.id.selectBtn);
        fwdBtn = view.findViewById(R.id.fwdBtn);
        playBtn = view.findViewById(R.id.playBtn);
        pauseBtn = view.findViewById(R.id.pauseBtn);
        infoBtn = view.findViewById(R.id.infoBtn);
        rwdBtn = view.findViewById(R.id.rwdBtn);
        replayBtn = view.findViewById(R.id.replayBtn);
        backBtn = view.findViewById(R.id.backBtn);
        rwdBtn.setVisibility(View.GONE);
        pauseBtn.setVisibility(View.GONE);
        fwdBtn.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        upBtn.setRokuButtonActionListener(ChatHeadService.this);
        rightBtn.setRokuButtonActionListener(ChatHeadService.this);
        downBtn.setRokuButtonActionListener(ChatHeadService.this);
        leftBtn.setRokuButtonActionListener(ChatHeadService.this);
        homeBtn.setRokuButtonActionListener(ChatHeadService.this);
        selectBtn.setRokuButtonActionListener(ChatHeadService.this);
        fwdBtn.setRokuButtonActionListener(ChatHeadService.this);
        playBtn.setRokuButtonActionListener(ChatHeadService.this);
        pauseBtn.setRokuButtonActionListener(ChatHeadService.this);
        infoBtn.setRokuButtonActionListener(ChatHeadService.this);
        rwdBtn.setRokuButtonActionListener(ChatHeadService.this);
        replayBtn.setRokuButtonActionListener(ChatHeadService.this);
        backBtn.setRokuButtonActionListener(ChatHeadService.this);

        DataBaseHelper helper = new DataBaseHelper(context);
        final DetailModel m = helper.GetQuickLaunchChannel(key);
        byte[] image = m.getImageBitmap();
        String uuid = m.getUuid();
        // Details show only when the channel's saved uuid equals uuid_selected; a null on either
        // side falls to the else branch.
        if (uuid != null && uuid_selected != null && uuid.equals(uuid_selected)) {
            uppar_detail.setVisibility(View.VISIBLE);
            uuid_match_false.setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            service_image.setImageBitmap(bitmap);
            // Shows the uuid from character 14 onward; a 20-character uuid, for example, displays
            // its last 6 characters.
            device_id.setText(m.getUuid().substring(14));
            // A null or empty name shows "N.A."; the developer field below follows the same rule.
            if (m.getName() != null && !m.getName().equals("")) {
                service_name.setText(m.getName());
            } else {
                service_name.setText("N.A.");
            }
            UtilMethods.LogMethod("TEST!!!_developer", m.getDeveloper());
            if (m.getDeveloper() != null && !m.getDeveloper().equals("")) {
                service_developer.setText(m.getDeveloper());
            } else {
                service_developer.setText("N.A.");
            }
            // Each click connects a fresh client to searchResult and launches the channel id as a
            // string. CheckSavedDevices passes the device saved in the database here, not the
            // discovered one.
            service_launch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rokuClient = RokuExControlClient.connect(context, searchResult);
                    rokuClient.launchApp(context, "" + m.getChannelId(), HttpCallback_launch);
                }
            });
        } else {
            // On a uuid mismatch the detail header is hidden and the not-matched message is shown
            // instead.
            uppar_detail.setVisibility(View.GONE);
            uuid_match_false.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the list and dialog views from the panel and picks one of three paths. Without Wi-Fi
     * it shows the no-Wi-Fi message. With Wi-Fi but no saved selection it only logs. With a saved
     * selection whose position is not -1, it runs network discovery. The position is checked only
     * against -1 and is not used otherwise.
     */
    public void CheckSavedDevices(final Context context, final View view, final String key) {
        layout_list = view.findViewById(R.id.service_layout);
        service_channel_detail = view.findViewById(R.id.linear_channel_detail_service);
        dialog_nowifi_linear = view.findViewById(R.id.nowifi_linear);
        dialog_linear = view.findViewById(R.id.linear_dialog);
        btn_cancel = view.findViewById(R.id.cancel);
        btn_gotosetting = view.findViewById(R.id.gotosettings);
        text_nowifi = view.findViewById(R.id.nowifi);
        listView = view.findViewById(R.id.list_view);
        progressBar = view.findViewById(R.id.progress_services);
        text_once = view.findViewById(R.id.justonce);
        text_always = view.findViewById(R.id.always);
        final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The static list is replaced before Wi-Fi is checked, so it is empty on any path that
        // does not run discovery.
        listData = new ArrayList<>();
        if (mWifi.isConnected()) {
            // Reads the selection that the app saved: a position, default -1, and a saved flag,
            // default false.
            SharedPreferences preferences = getSharedPreferences("Roku_Shared_Pref", Context.MODE_WORLD_READABLE);
            final int position = preferences.getInt("Selected_Position", -1);
            Boolean selected = preferences.getBoolean("Selected_SAVED", false);
            if (selected) {
                UtilMethods.LogMethod("InstallApp_test", "savveddddn33333");
                if (position != -1) {
                    UtilMethods.LogMethod("InstallApp_test", "position33333");
                    DataBaseHelper helper = new DataBaseHelper(context);
                    // The saved device is the launch target for GetDetail, and the uuid stored for
                    // this key is what each discovered device is compared against.
                    final RokuSearchResult rokuSearchResultSaved = helper.getSavedDevice();
                    final String rsr_uuid = helper.GetUUID(key);
                    RokuWifiDiscovery rokuDiscovery = new RokuWifiDiscovery(context);
                    rokuDiscovery.searchForDevicesOnNetwork(new RokuWifiDiscovery.OnSearchForDevicesOnNetworkCompleted() {
                        @Override
                        public void onSearchForDevicesOnNetworkComplete(List<RokuSearchResult> results) {
                            // Zero results go to the else branch, which shows the no-device
                            // message.
                            if (results.size() > 0) {
                                UtilMethods.LogMethod("InstallApp_test", "results33333");
                                listData.clear();
                                listData.addAll(results);
                                lastPos = listData.size();
                                progressBar.setVisibility(View.VISIBLE);
                                service_channel_detail.setVisibility(View.GONE);
                                if (listData.size() > 0) {
                                    // Each result gets its own client and an asynchronous
                                    // device-info query. Replies can arrive in any order. With
                                    // devices A (not saved) and B (saved), if A answers first the
                                    // no-saved-device message appears, and B's later reply still
                                    // opens the details through GetDetail.
                                    for (int i = 0; i < listData.size(); i++) {
                                        // rokuClient is replaced for each result, and again by a
                                        // match, so key events go to the matched device (or to the
                                        // device the launch button last connected).
                                        rokuClient = RokuExControlClient.connect(ChatHeadService.this, listData.get(i));
                                        final int index = i;
                                        // Reset the match flag at the start of each search round
                                        if (index == 0) {
                                            deviceMatched = false;
                                        }
                                        rokuClient.queryDeviceInfo(new RokuExControlClient.DeviceInfoCallback() {
                                            @Override
                                            public void onSuccess(RokuDeviceInfo rokuDeviceInfo) {
                                                UtilMethods.LogMethod("InstallApp_test", "onSuccess33333");
                                                // The first reply hides the spinner, whether or not
                                                // it matches.
                                                progressBar.setVisibility(View.GONE);
                                                if (!deviceMatched) {
                                                    UtilMethods.LogMethod("InstallApp_test", "test1111");
                                                    // Compares the saved uuid and this result's uuid
                                                    // from character 14 onward, the same part that
                                                    // GetDetail displays.
                                                    if (rsr_uuid.substring(14) != null && results.get(index).uuid.substring(14) != null && rsr_uuid.substring(14).equals(results.get(index).uuid.substring(14))) {
                                                        deviceMatched = true;
                                                        // Points key presses at the matched device, while
                                                        // GetDetail gets the saved record for the launch
                                                        // button.
                                                        rokuClient = RokuExControlClient.connect(ChatHeadService.this, results.get(index));
                                                        GetDetail(context, key, view, rsr_uuid, rokuSearchResultSaved);
                                                    } else {
                                                        deviceMatched = false;
                                                        // A non-matching reply shows the list area with the
                                                        // no-saved-device message, and a later match can
                                                        // still replace it.
                                                        layout_list.setVisibility(View.VISIBLE);
                                                        service_channel_detail.setVisibility(View.GONE);
                                                        dialog_nowifi_linear.setVisibility(View.VISIBLE);
                                                        text_nowifi.setText(getResources().getString(R.string.nosavedrokudevice));
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onFailure(Response response, Throwable throwable) {
                                                // Handled like an I/O error; onError ignores its
                                                // arguments, so passing nulls is harmless.
                                                onError(null, null);
                                            }

                                            // A device that doesn't answer can't be the saved one. The
                                            // spinner stops; a later match still shows the details.
                                            @Override
                                            public void onError(Request request, IOException e) {
                                                progressBar.setVisibility(View.GONE);
                                                if (!deviceMatched) {
                                                    layout_list.setVisibility(View.VISIBLE);
                                                    dialog_nowifi_linear.setVisibility(View.VISIBLE);
                                                    text_nowifi.setText(getResources().getString(R.string.noRokudevice));
                                                }
                                            }
                                        });

                                    }

                                } else {
                                    Log.d("INFOO", "NO ROKU");
                                }

                            } else {
                                // The message shows but layout_list is not made visible here,
                                // unlike the no-Wi-Fi path.
                                service_channel_detail.setVisibility(View.GONE);
                                dialog_linear.setVisibility(View.GONE);
                                dialog_nowifi_linear.setVisibility(View.VISIBLE);
                                text_nowifi.setText(getResources().getString(R.string.noRokudevice));

                            }
                        }
                    });
                }

            } else {
                UtilMethods.LogMethod("InstallApp_test", "ellllseeee");
            }
        } else {
            // No Wi-Fi: the list area shows the no-Wi-Fi message and the detail and dialog
            // sections are hidden.
            layout_list.setVisibility(View.VISIBLE);
            service_channel_detail.setVisibility(View.GONE);
            dialog_linear.setVisibility(View.GONE);
            dialog_nowifi_linear.setVisibility(View.VISIBLE);
            text_nowifi.setText(getResources().getString(R.string.nowifi));
        }

    }

    /**
     * Matches the view by identity against the button fields bound in the latest GetDetail. Any
     * other view, or a call before GetDetail has run, yields null.
     */
    private RokuKey getKey(View v) {
        RokuKey key = null;
        if (upBtn == v) {
            key = RokuKey.UP;
        } else if (rightBtn == v) {
            key = RokuKey.RIGHT;
        } else if (downBtn == v) {
            key = RokuKey.DOWN;
        } else if (leftBtn == v) {
            key = RokuKey.LEFT;
        } else if (homeBtn == v) {
            key = RokuKey.HOME;
        } else if (selectBtn == v) {
            key = RokuKey.SELECT;
        } else if (backBtn == v) {
            key = RokuKey.BACK;
        } else if (fwdBtn == v) {
            key = RokuKey.FWD;
        } else if (rwdBtn == v) {
            key = RokuKey.REV;
        } else if (replayBtn == v) {
            key = RokuKey.INSTANTREPLAY;
        } else if (playBtn == v) {
            key = RokuKey.PLAY;
        } else if (pauseBtn == v) {
            key = RokuKey.PLAY;
        } else if (infoBtn == v) {
            key = RokuKey.INFO;
        }

        return key;
    }

    @Override
    public void onRokuKeyDown(View v) {

        RokuKey key = getKey(v);
        if (key != null) {
            rokuClient.keyDown(key, keyPressCallback);
        }
    }

    @Override
    public void onRokuKeyUp(View v) {
        RokuKey key = getKey(v);
        if (key != null) {

            rokuClient.keyUp(key, keyPressCallback);
        }
    }

    @Override
    public void onRokuKeyPress(View v) {

        RokuKey key = getKey(v);
        if (key != null) {
            rokuClient.keyPress(key, keyPressCallback);
        }

    }

    /**
     * Shared by all key sends. Every outcome is ignored, so a failed key press gives no feedback.
     */
    public static RokuExControlClient.KeypressCallback keyPressCallback = new RokuExControlClient.KeypressCallback() {
        @Override
        public void onSuccess(RokuHttpResponse rokuHttpResponse) {

        }

        @Override
        public void onFailure(Response response, Throwable throwable) {

        }

        @Override
        public void onError(Request request, IOException e) {

        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
