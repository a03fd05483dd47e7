/*
 * Keeps legacy popup UI settings in one public HashMap keyed by strings, with typed getters and
 * setters that cast each entry to the type its key is meant to hold. The map leaves the object in
 * two ways. writeExternal and readExternal carry it as a JSON string built by StringUtil.
 * persist() Java-serializes that same JSON string, Base64-encodes it and stores it through Prefs
 * under pref_popup_setting. initPrefs must run before persist, save or setPackageName, since they
 * depend on the context and popupUI preferences it sets. findView walks a view tree breadth-first
 * to find a view by type code and tag.
 */
package com.tms.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because it is Externalizable, serialization goes only through writeExternal and readExternal,
 * and needs the public no-argument constructor the class gets by default. Only settings is
 * written; context and prefs never are.
 */
@Deprecated
public class PopupSettings implements Externalizable {

    /**
     * Extends Serializable so an instance can sit in settings under web_link_rich_touchListener,
     * where getWebLinkRichTouchListener reads it back.
     */
    public interface TouchListener extends Serializable {
        public void onTouch();
    }

    /**
     * The element type that getBottomTextClickListener and getBottomBtnRichClickListener cast
     * their stored arrays to.
     */
    public interface ClickListener extends Serializable{
        public void onClick();
    }

    /**
     * Public and mutable. Keys are the literal strings used by the accessors and must match
     * exactly, including case, as in bottom_Background_color. Values may be boxed ints, Booleans,
     * Strings, arrays, listeners or an Activity.
     */
    public HashMap<String, Object> settings = new HashMap<String, Object>();
    private Context context = null;
    /**
     * Set only by initPrefs and null until then, so setPackageName needs that call first.
     */
    private transient SharedPreferences prefs = null;

    /**
     * Returns element index of the array stored by setBottomBtnTextClickListeners, or null when no
     * array was stored. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public ClickListener getBottomTextClickListener(int index){

        if(settings.containsKey("bottom_btn_text_clickListener")) {
            Object v = settings.get("bottom_btn_text_clickListener");
            ClickListener[] c = (ClickListener[])v;
            return c[index] ;
        }

        return null;
    }

   public String getTopBackgroundColor(){
       return (String)settings.get("top_background_color");
    }

    /**
     * Unboxes the stored Integer. An absent key gives null, and the cast then throws
     * NullPointerException, so the key must have been put first; the other int getters without a
     * fallback behave the same way.
     */
    public int getTopBackgroundResId(){
        return (int)settings.get("top_background_res_id");
    }

    /**
     * Returns null when never set, unlike getXmlAndDefaultFlag.
     */
    public Boolean getTopLayoutFlag(){
        return (Boolean)settings.get("top_layout_flag");
    }

    public int getTopTitleResId(){
        return (int)settings.get("top_title_res_id");
    }

    public String getTopTitleText(){
        return (String)settings.get("top_title_text_data");
    }

    public String getTopTextColor(){
        return (String)settings.get("top_text_color");
    }

    /**
     * Falls back to 25 only when the key is absent; a key present with a null value still throws
     * on unboxing.
     */
    public int getTopTextSize(){
        if(settings.containsKey("top_text_size")) {
            return (int)settings.get("top_text_size");
        }
        else {
            return 25;
        }
    }
    public String getTopTitleType(){
        return (String)settings.get("top_title_type");
    }

    @SuppressLint("DefaultLocale")
    public int getViewTypeCode(String sViewTypeName) {
        Logger.error(sViewTypeName);
        int iViewTypeCode = 0;

        if (sViewTypeName.toLowerCase().equals("textview")) {
            iViewTypeCode = 1;
        } else if (sViewTypeName.toLowerCase().equals("linearlayout")) {
            iViewTypeCode = 2;
        } else if (sViewTypeName.toLowerCase().equals("webview")) {
            iViewTypeCode = 3;
        } else if (sViewTypeName.toLowerCase().equals("progressbar")) {
            iViewTypeCode = 4;
        } else if (sViewTypeName.toLowerCase().equals("imageview")) {
            iViewTypeCode = 5;
        } else if (sViewTypeName.toLowerCase().equals("button")) {
            iViewTypeCode = 6;
        } else if (sViewTypeName.toLowerCase().equals("imagebutton")) {
            iViewTypeCode = 7;
        } else if (sViewTypeName.toLowerCase().equals("relativelayout")) {
            iViewTypeCode = 8;
        }

        return iViewTypeCode;



    }

    /**
     * Breadth-first walk that uses parentList as a first-in, first-out queue. The root comes
     * first, then its children in index order, then their children. For a root R with children A
     * and B, where A holds C, the result is R, A, B, C.
     */
    private List<View> collectChildViews(View parent) {
        List<View> viewList = new ArrayList<View>();
        List<View> parentList = new ArrayList<View>();
        parentList.add(parent);

        while (!parentList.isEmpty()) {
            View v = (View) parentList.remove(0);
            viewList.add(v);
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    parentList.add(vg.getChildAt(i));
                }
            }
        }
        return viewList;
    }

    /**
     * Compares the tag's toString() with sTag, so a tag that is not a String matches by its string
     * form. A view without a tag never matches.
     */
    private Boolean hasTagEqual(View v, String sTag) {
        Boolean isEqual = false;

        if (v.getTag() != null) {
            if (v.getTag().toString().equals(sTag)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    /**
     * Checks views in the breadth-first order from collectChildViews, so the parent itself is
     * tested first and the shallowest match wins. A match needs both the class for iViewTypeCode
     * and an equal tag. position counts the views passed over, so it indexes the match once bFind
     * ends the loop.
     */
    public View findView(View parent, int iViewTypeCode, String sViewTag) {
        List<View> viewList = collectChildViews(parent);
        int position = 0;
        boolean bFind = false;

        for (View v : viewList) {
            switch (iViewTypeCode) {
                case 1:
                    // instanceof also accepts subclasses, so code 1 can return a Button, which
                    // extends TextView, if its tag matches.
                    if (v instanceof TextView) {
                        bFind = hasTagEqual(v, sViewTag);
                    }
                    break;
                case 2:
                    if (v instanceof LinearLayout) {
                        bFind = hasTagEqual(v, sViewTag);
                    }
                    break;
                case 3:
                    if (v instanceof WebView) {
                        bFind = hasTagEqual(v, sViewTag);
                    }
                    break;
                case 4:
                    if (v instanceof ProgressBar) {
                        bFind = hasTagEqual(v, sViewTag);
                    }
                    break;
                case 5:
                    // ImageButton extends ImageView, so code 5 also matches image buttons.
                    if (v instanceof ImageView) {
                        bFind = hasTagEqual(v, sViewTag);
                    }
                    break;
                case 6:
                    if (v instanceof Button) {
                        bFind = hasTagEqual(v, sViewTag);
                    }
                    break;
                case 7:
                    if (v instanceof ImageButton) {
                        bFind = hasTagEqual(v, sViewTag);
                    }
                    break;
                case 8:
                    if (v instanceof RelativeLayout) {
                        bFind = hasTagEqual(v, sViewTag);
                    }
                    break;
                // Codes outside 1 to 8, including the 0 from getViewTypeCode, never set bFind.
                default:
                    break;
            }
            if (bFind) {
                break;
            }
            position++;
        }
        return viewList.get(position);
    }
    public String getPrefWebLinkUrl(){
        return (String)settings.get("pref_web_link_url");
    }

    public String[] getXmlRichButtonTagNames(){
        return (String[])settings.get("xml_rich_button_tag_name");
    }

    public String[] getXmlRichButtonTypes(){
        return (String[])settings.get("xml_rich_button_type");
    }

    public String[] getXmlTextButtonTagNames(){
        return (String[])settings.get("xml_text_button_tag_name");
    }

    public String[] getXmlTextButtonTypes(){
        return (String[])settings.get("xml_text_button_type");
    }

    /**
     * Returns false instead of null when unset, so unboxing the result never meets null.
     */
    public Boolean getXmlAndDefaultFlag(){
        if(settings.get("xml_and_default_flag")!=null) {
            return (Boolean) settings.get("xml_and_default_flag");
        }
        else{
            return false;
        }
    }

    /**
     * Same as persist().
     */
    public void save() {
        persist();
    }

    public void setPopupActivity(Activity activity){
        settings.put("popup_activity", activity);
    }

    /**
     * Stores the varargs array itself; if a caller passes an existing String[], later changes to
     * that array show in settings.
     */
    public void setBottomBtnTextNames(String... list) {
        settings.put("bottom_btn_text_name", list);
    }

    public void setBottomRichBtnCount(int count) {
        settings.put("bottom_rich_btn_count", count);
    }

    public void setBottomTextBtnCount(int count) {
        settings.put("bottom_text_btn_count", count);
    }

    public void setBottomBtnTextState(Boolean state) {
        settings.put("bottom_btn_text_state", state);
    }

    /**
     * Builds "#" followed by three StringUtil.toHexComponent results, one fewer than
     * setPopupBackgroundColor; getContentTextColor returns the string.
     */
    public void setContentTextColor(int argb1, int argb2, int argb3) {
        String color= "#"+ StringUtil.toHexComponent(argb1)+
                StringUtil.toHexComponent(argb2)+
                StringUtil.toHexComponent(argb3);

        settings.put("content_text_color", color);
    }

    public void setReadList(String list) {
        settings.put("read_list", list);
    }

    /**
     * Writes straight to the popupUI preferences with a synchronous commit and not into settings,
     * so persist does not carry the value.
     */
    public void setPackageName(String packagename) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("packagename", packagename);
        edit.commit();
    }

    /**
     * Keeps the context for persist, which builds a Prefs from it.
     */
    public void initPrefs(Context context){
        this.context = context;
        this.prefs = context.getSharedPreferences("popupUI", 0 /* MODE_PRIVATE */);
    }

    public Activity getPopupActivity(){
        return (Activity)settings.get("popup_activity");
    }

    /**
     * Four components after "#", in the order alpha, red, green, blue.
     */
    public void setPopupBackgroundColor(int alpha, int red, int green, int blue) {
        String color= "#"+ StringUtil.toHexComponent(alpha)+
                StringUtil.toHexComponent(red)+
                StringUtil.toHexComponent(green)+
                StringUtil.toHexComponent(blue);
        settings.put("popup_background_color", color);
    }

    /**
     * The varargs array is stored as one entry and read back by index in
     * getBottomBtnRichClickListener.
     */
    public void setBottomBtnRichClickListeners(Object... list) {
        settings.put("bottom_btn_rich_clickListener", list);
    }

    public void setWebLinkRichTouchListener(Object touchListener) {
        settings.put("web_link_rich_touchListener", touchListener);
    }

    public void setBottomBtnTextClickListeners(Object... list) {
        settings.put("bottom_btn_text_clickListener", list);
    }

    /**
     * The key uses a capital B, so a value put under bottom_background_color is not found here.
     */
    public String getBottomBackgroundColor(){
        return (String)settings.get("bottom_Background_color");
    }

    public void setTopLayoutFlag(Boolean flag) {
        this.settings.put("top_layout_flag", flag);
    }

    public int getBottomBackgroundResId(){
        return (int)settings.get("bottom_Background_res_id");
    }

    public void setTopTitleText(String text) {
        this.settings.put("top_title_text_data", text);
    }

    public int[] getBottomBtnResIds(){
        return (int[])settings.get("bottom_btn_res_id");
    }

    /**
     * Three components after "#", in the order red, green, blue.
     */
    public void setTopTextColor(int red, int green, int blue) {
        String color= "#"+ StringUtil.toHexComponent(red)+
                StringUtil.toHexComponent(green)+
                StringUtil.toHexComponent(blue);

        settings.put("top_text_color", color);
    }

    public String getBottomBtnTextColor(){
        return (String)settings.get("bottom_btn_text_color");
    }

    public void setTopTitleType(String type) {
        settings.put("top_title_type", type);
    }

    public String[] getBottomBtnTextNames(){
        return (String[])settings.get("bottom_btn_text_name");
    }

    public void setPrefWebLinkUrl(String url) {
        this.settings.put("pref_web_link_url", url);
    }

    /**
     * 15 when the key is absent, the same fallback getContentTextSize uses.
     */
    public int getBottomBtnTextSize(){
        if(settings.containsKey("bottom_btn_text_size")) {
            return (int)settings.get("bottom_btn_text_size");
        }
        else{
            return 15;
        }
    }

    public void setXmlAndDefaultFlag(Boolean flag) {
        this.settings.put("xml_and_default_flag", flag);
    }

    /**
     * Returns 1 whenever the read fails. An absent key unboxes null into NullPointerException, and
     * a value that is not an Integer throws ClassCastException; both are caught here.
     * getBottomRichBtnCountFallback does the same but falls back to 2.
     */
    public int getBottomRichBtnCount(){
        try{
            return (int)settings.get("bottom_rich_btn_count");
        }
        catch(Exception e){
            return 1;
        }
    }

    /**
     * The JSON text is written as one String through ObjectOutputStream, so the stored value is
     * Java serialization bytes in Base64, not bare JSON. Reading it back means Base64-decoding it,
     * reading one object with ObjectInputStream and parsing the JSON. On JSONException or
     * IOException the error is logged and nothing is stored.
     */
    public void persist() {
        ByteArrayOutputStream baos = null;
        ObjectOutput os = null;
        try {
            baos = new ByteArrayOutputStream();
            os = new ObjectOutputStream(baos);
            os.writeObject(StringUtil.toJsonObject(settings).toString());

            // Base64.DEFAULT inserts line breaks into long output; decoding with Base64.DEFAULT
            // skips them.
            String data = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            // Lands in the pref_tms store that Prefs opens, not in the popupUI preferences from
            // initPrefs.
            new Prefs(context).putString("pref_popup_setting", data);
        }
        catch(JSONException e) {
            Logger.error(e.getMessage());
        } catch (IOException e) {
            Logger.error(e.getMessage());
        } finally {
            // Closes the stream even when writing failed.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
        }
    }

    public int getBottomRichBtnCountFallback(){
        try{
            return (int)settings.get("bottom_rich_btn_count");
        }catch(Exception e){
            return 2;
        }
    }

    public Boolean getBottomBtnTextState() {
        return (Boolean) settings.get("bottom_btn_text_state");
    }

    public String getContentBackgroundColor() {
        return (String) settings.get("content_background_color");
    }

    public int getContentBackgroundResId() {
        return (int) settings.get("content_background_res_id");
    }

    public String getContentTextColor() {
        return  (String) settings.get("content_text_color");
    }

    public int getContentTextSize() {
        if(settings.containsKey("content_text_size")) {
            return (int) settings.get("content_text_size");
        }
        else{
            return 15;
        }
    }

    public int getLayoutRichResId(){
        return (int)settings.get("layout_rich_res_id");
    }

    /**
     * Reads the one String that writeExternal writes and replaces the whole map with its parsed
     * contents. If the JSON fails to parse, the error is logged and the existing map stays, which
     * for a new instance is empty.
     */
    @Override
    public void readExternal(ObjectInput o1) throws IOException, ClassNotFoundException {
        String str = (String)o1.readObject();
        try {
            this.settings = StringUtil.toHashMap(new JSONObject(str));
        }catch (JSONException e1) {
            Logger.error(e1.getMessage());
        }
    }

    public int getLayoutTextResId(){
        return (int)settings.get("layout_text_res_id");
    }

    public String getReadList() {
        return (String) settings.get("read_list");
    }

    public String getPopupBackgroundColor(){
        return (String) settings.get("popup_background_color");
    }

    public int getPopupBackgroundResId(){
        return (int)settings.get("popup_background_res_id");
    }

    /**
     * Writes settings as a single JSON string; on JSONException it logs and writes nothing.
     */
    @Override
    public void writeExternal(ObjectOutput o1) throws IOException {
        try {
            o1.writeObject(StringUtil.toJsonObject(settings).toString());
        }catch (JSONException e1) {
            Logger.error(e1.getMessage());
        }
    }

    /**
     * Same lookup as getBottomTextClickListener, on the array from setBottomBtnRichClickListeners.
     */
    public ClickListener getBottomBtnRichClickListener(int index){

        if(settings.containsKey("bottom_btn_rich_clickListener")) {
            Object v = settings.get("bottom_btn_rich_clickListener");
            ClickListener[] c = (ClickListener[]) v;
            return c[index];
        }

        return null;
    }

    /**
     * Null when unset; a stored value that is not a TouchListener throws ClassCastException.
     */
    public TouchListener getWebLinkRichTouchListener(){

        if(settings.containsKey("web_link_rich_touchListener")) {
            Object v = settings.get("web_link_rich_touchListener");
            TouchListener c = (TouchListener) v;
            return c;
        }

        return null;
    }
}
