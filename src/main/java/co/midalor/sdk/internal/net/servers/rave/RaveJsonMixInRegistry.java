/*
 * Adds Jackson mix-in annotations for User, LeaderboardView and Application to a given
 * ObjectMapper, for both reading and writing. The registry holds no state, so the single shared
 * instance can configure any number of mappers. User gets its own mix-in, which renames some
 * properties and extends the shared one that hides the local id.
 */
package co.midalor.sdk.internal.net.servers.rave;

import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Jackson mix-ins that map the server's JSON names onto the greenDAO entities where the snake
 * case of the bean name differs, and hide their local-only and DAO-bound members.
 */
public class RaveJsonMixInRegistry {

    private static final RaveJsonMixInRegistry INSTANCE = new RaveJsonMixInRegistry();

    public static RaveJsonMixInRegistry instance() {
        return INSTANCE;
    }

    public void configure(ObjectMapper mapper) {
        add(mapper, User.class, UserMixIn.class);
        add(mapper, LeaderboardView.class, DaoBoundMixIn.class);
        add(mapper, Application.class, DaoBoundMixIn.class);
    }

    private static void add(ObjectMapper mapper, Class<?> target, Class<?> mixIn) {
        mapper.getSerializationConfig().addMixInAnnotations(target, mixIn);
        // Added to both configs because Jackson 1.x keeps separate mix-in tables for serialization
        // and deserialization; with only one, a property could be renamed or hidden in one
        // direction only.
        mapper.getDeserializationConfig().addMixInAnnotations(target, mixIn);
    }

    /**
     * Hides the local id in both directions, so a server reply cannot set it and it is never sent.
     */
    abstract static class DaoBoundMixIn {
        @JsonIgnore
        abstract Long getId();

        @JsonIgnore
        abstract void setId(Long id);
    }

    /**
     * Renames User properties whose server names differ from the snake case of the bean name:
     * getCreateAt alone would map to create_at, and getTwoFactorEnabled to two_factor_enabled, but
     * the server uses created_at and has_otp. kind is ignored on both accessors; image source and
     * user applications carry the ignore marker on their getters.
     */
    abstract static class UserMixIn extends DaoBoundMixIn {
        @JsonProperty("profile_image_url")
        abstract String getPImageUrl();

        @JsonProperty("profile_image_url")
        abstract void setPImageUrl(String url);

        @JsonIgnore
        abstract String getPImageSource();

        @JsonProperty("created_at")
        abstract Date getCreateAt();

        @JsonProperty("created_at")
        abstract void setCreateAt(Date date);

        @JsonProperty("updated_at")
        abstract Date getUpdateAt();

        @JsonProperty("updated_at")
        abstract void setUpdateAt(Date date);

        @JsonProperty("has_otp")
        abstract Boolean getTwoFactorEnabled();

        @JsonProperty("has_otp")
        abstract void setTwoFactorEnabled(Boolean enabled);

        @JsonIgnore
        abstract Integer getKind();

        @JsonIgnore
        abstract void setKind(Integer kind);

        @JsonIgnore
        abstract Object getUserApplications();
    }
}
