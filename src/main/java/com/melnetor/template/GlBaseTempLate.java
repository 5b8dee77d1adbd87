/*
 * Describes a GL filter template whose shaders, parameter list and localized name are read lazily
 * from files under the template root. The reads go through the decrypting openStream of
 * TemplateEncrypt. The shader and parameter getters first call loadShaders, which fills
 * mFragmentShader, mVertexShader and mParams on first use. getName and getEnglishName build a
 * LocalizedString from string.json on first use. Equality and hash extend Template's root-path
 * check with the loaded shader texts and parameter JSON.
 */
package com.melnetor.template;

import android.content.Context;

import com.melnetor.filter.LocalizedString;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlBaseTempLate extends TemplateEncrypt {

    protected String mVertexShader = null;
    protected String mFragmentShader = null;
    protected JSONArray mParams = null;
    protected String mName = null;
    /**
     * Empty rather than null, so getParentName returns an empty string until setName supplies a
     * parent.
     */
    protected String mParentName = "";
    protected LocalizedString mLocalizedName = null;

    public GlBaseTempLate(Context context, String path) {
        super(context, path);
    }

    public void setName(String name, String parent) {
        mName = name;
        mParentName = parent;
    }

    public String getName() {
        if (mLocalizedName == null) {
            // One LocalizedString is cached and shared by getName and getEnglishName, so
            // string.json is read at most once per instance.
            mLocalizedName = new LocalizedString(mContext, openStream(mRoot + "/string.json") );
        }

        return mLocalizedName == null ? "" : mLocalizedName.getString();
    }

    public String getEnglishName() {
        if (mLocalizedName == null) {
            mLocalizedName = new LocalizedString(mContext, openStream(mRoot + "/string.json") );
        }

        return mLocalizedName == null ? "" : mLocalizedName.getString( Locale.ENGLISH );
    }

    public String getParentName() {
        return mParentName;
    }

    /**
     * A value set here is overwritten if loadShaders later runs while mParams is still null.
     */
    public void setVertexShader( String text ) {
        mVertexShader = text;
    }

    public String getVertextShader() {
        loadShaders();
        return mVertexShader;
    }

    public String getFragmentShader() {
        loadShaders();
        return mFragmentShader;
    }

    public int getParamsCount() {
        loadShaders();
        return mParams == null ? 0 : mParams.length();
    }

    /**
     * Reads from the already-loaded list without calling loadShaders, so a loading getter such as
     * getParamsCount has to run first. A position outside the array yields null after the
     * JSONException is printed.
     */
    public JSONObject getParam( int position ) {
        JSONObject param = null;

        try {
            param = mParams.getJSONObject( position );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * Synchronized so concurrent getters do not load at the same time. mParams doubles as the
     * loaded flag: when params.json is missing or fails to parse, mParams stays null and all three
     * files are read again on the next call.
     */
    protected synchronized void loadShaders() {
        if ( mRoot != null && mParams == null ) {
            mFragmentShader = readText( "fragment.fs" );
            mVertexShader = readText( "vertex.fs" );
            // Without vertex.fs, a pass-through vertex shader is used that forwards aPosition and
            // aTextureCoord unchanged.
            if ( mVertexShader == null ) {
                mVertexShader = "attribute vec4 aPosition;" +
                        "attribute vec2 aTextureCoord;" +
                        "varying vec2 vTextureCoord;" +
                        "void main() {" +
                        "    gl_Position = aPosition;" +
                        "    vTextureCoord = aTextureCoord;" +
                        "}";
            }

            String paramData = readText( "params.json" );
            if ( paramData != null ) {
                try {
                    mParams = new JSONArray( paramData );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GlBaseTempLate that = (GlBaseTempLate) o;

        if (mVertexShader != null ? !mVertexShader.equals(that.mVertexShader) : that.mVertexShader != null)
            return false;
        if (mFragmentShader != null ? !mFragmentShader.equals(that.mFragmentShader) : that.mFragmentShader != null)
            return false;
        // JSONArray has no value-based equals, so parameter lists are compared by their JSON text;
        // hashCode hashes the same text to stay consistent.
        if (mParams != null ? that.mParams == null || !mParams.toString().equals(that.mParams.toString()) : that.mParams != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mVertexShader != null ? mVertexShader.hashCode() : 0);
        result = 31 * result + (mFragmentShader != null ? mFragmentShader.hashCode() : 0);
        result = 31 * result + (mParams != null ? mParams.toString().hashCode() : 0);
        return result;
    }
}
