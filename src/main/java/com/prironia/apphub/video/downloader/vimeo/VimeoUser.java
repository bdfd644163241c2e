/*
 * Read-only record of a user's account type, name, two image URLs, profile URL and numeric id,
 * filled once from a JSON object by the package-private constructor.
 */
package com.prironia.apphub.video.downloader.vimeo;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class VimeoUser {

    /**
     * Leaves every field null or 0; only code inside this class can call it.
     */
    private VimeoUser() {}

    /**
     * optString and optLong do not throw on a missing key: a missing text field becomes "" and a
     * missing or non-numeric id becomes 0.
     */
    VimeoUser(JSONObject jsonObject) {
        this.accountType = jsonObject.optString("account_type");
        this.name = jsonObject.optString("name");
        this.imageUrl = jsonObject.optString("img");
        this.image2xUrl = jsonObject.optString("img_2x");
        this.url = jsonObject.optString("url");
        this.id = jsonObject.optLong("id");
    }

    ///////////////////////////////////////////////////////////////////////////
    // DATA
    ///////////////////////////////////////////////////////////////////////////

    @Nullable
    private String accountType;
    @Nullable
    private String name;
    @Nullable
    private String imageUrl;
    @Nullable
    private String image2xUrl;
    @Nullable
    private String url;
    private long id;

    ///////////////////////////////////////////////////////////////////////////
    // GETTERS
    ///////////////////////////////////////////////////////////////////////////


    public String getAccountType() {
        return accountType;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImage2xUrl() {
        return image2xUrl;
    }

    public String getUrl() {
        return url;
    }

    public long getId() {
        return id;
    }
}
