/*
 * Static forwarding layer over ResourcesProvider. Each public method takes the provider as its
 * first argument and wraps the matching provider call in an anonymous Sync.Func. It passes that
 * Func to Sync.runOnUIThread together with a fresh Profiler, then logs the arguments and returns
 * whatever runOnUIThread handed back. No state is shared between calls except the static logger.
 * Within each method the order is fixed: the Profiler is built before the call so it can be handed
 * to Sync, and profiler.log runs only after runOnUIThread returns normally, so a thrown exception
 * skips the log line.
 */
package com.brasavo.smarty.sdk;

import android.graphics.drawable.Drawable;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members. Callers never need an instance, and the provider to act on is always
 * passed in explicitly as the first parameter.
 */
public class ResourcesProviderSync {

    /**
     * Named after ResourcesProvider rather than this class, so trace output from these wrappers
     * appears under the provider's logger name and is switched on together with it. Every wrapper
     * below shares this one public static logger.
     */
    public static final Logger logger = LoggerFactory.getLogger(ResourcesProvider.class);

    /**
     * A static overload that takes the provider explicitly. It does not override Object.equals,
     * because a static method with an extra parameter is a separate signature. The comparison
     * itself is whatever provider.equals does, run through Sync.
     */
    public static boolean equals(final ResourcesProvider provider, final Object obj) {
        // isTraceEnabled is read once, here, when the Profiler is built, so a level change during
        // the call does not affect it. The label names the wrapped provider method rather than
        // this class, a pattern every wrapper below repeats.
        Profiler profiler = new Profiler("ResourcesProvider.equals", logger.isTraceEnabled());
        // The parameters are declared final because the anonymous Func captures them. The Func,
        // the RuntimeException class literal and the profiler all go to Sync.runOnUIThread, and
        // its return value becomes the result.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return provider.equals(obj);
            }
        }, RuntimeException.class, profiler);
        // Reached only when runOnUIThread returns normally. The {} placeholder is filled with obj,
        // and in the multi-argument wrappers the placeholders are filled in position order.
        profiler.log(logger, "arg0: {}", obj);
        return result;
    }

    public static Drawable getAvatarAlphaMaskDrawable(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarAlphaMaskDrawable", logger.isTraceEnabled());
        Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
            @Override
            public Drawable apply() {
                return provider.getAvatarAlphaMaskDrawable(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    public static int getAvatarAlphaMaskResId(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarAlphaMaskResId", logger.isTraceEnabled());
        // The Integer from Sync is auto-unboxed by the int return type at the return statement. A
        // null result there would raise NullPointerException instead of returning a value, and the
        // same holds for every int wrapper.
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getAvatarAlphaMaskResId(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    public static int getAvatarDominantColor(final ResourcesProvider provider, final UserProfile userProfile) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarDominantColor", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getAvatarDominantColor(userProfile);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", userProfile);
        return result;
    }

    /**
     * Takes nothing beyond the provider, so the closing log call passes neither a message pattern
     * nor values.
     */
    public static int getAvatarForAIPlayerDominantColor(final ResourcesProvider provider) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarForAIPlayerDominantColor", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getAvatarForAIPlayerDominantColor();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    public static Resource getAvatarForAIPlayerResource(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarForAIPlayerResource", logger.isTraceEnabled());
        Resource result = Sync.runOnUIThread(new Sync.Func<Resource, RuntimeException>() {
            @Override
            public Resource apply() {
                return provider.getAvatarForAIPlayerResource(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    public static int getAvatarForOfflineUsageDominantColor(final ResourcesProvider provider) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarForOfflineUsageDominantColor", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getAvatarForOfflineUsageDominantColor();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    public static Resource getAvatarForOfflineUsageResource(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarForOfflineUsageResource", logger.isTraceEnabled());
        Resource result = Sync.runOnUIThread(new Sync.Func<Resource, RuntimeException>() {
            @Override
            public Resource apply() {
                return provider.getAvatarForOfflineUsageResource(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    public static Drawable getAvatarMaskDrawable(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarMaskDrawable", logger.isTraceEnabled());
        Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
            @Override
            public Drawable apply() {
                return provider.getAvatarMaskDrawable(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    public static int getAvatarMaskResId(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarMaskResId", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getAvatarMaskResId(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    /**
     * The log labels follow parameter position, not names: userProfile is logged as arg0 and
     * resourceSize as arg1.
     */
    public static Resource getAvatarResource(final ResourcesProvider provider, final UserProfile userProfile, final ResourceSize resourceSize) {
        // Same sequence as the single-argument wrappers. The provider call receives the profile
        // and the size in the order given.
        Profiler profiler = new Profiler("ResourcesProvider.getAvatarResource", logger.isTraceEnabled());
        Resource result = Sync.runOnUIThread(new Sync.Func<Resource, RuntimeException>() {
            @Override
            public Resource apply() {
                return provider.getAvatarResource(userProfile, resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", userProfile, resourceSize);
        return result;
    }

    public static Drawable getBuddyStateAvatarAlphaMaskDrawable(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateAvatarAlphaMaskDrawable", logger.isTraceEnabled());
        Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
            @Override
            public Drawable apply() {
                return provider.getBuddyStateAvatarAlphaMaskDrawable(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    public static int getBuddyStateAvatarAlphaMaskResId(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateAvatarAlphaMaskResId", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getBuddyStateAvatarAlphaMaskResId(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    public static Drawable getBuddyStateAvatarMaskDrawable(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateAvatarMaskDrawable", logger.isTraceEnabled());
        Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
            @Override
            public Drawable apply() {
                return provider.getBuddyStateAvatarMaskDrawable(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    public static int getBuddyStateAvatarMaskResId(final ResourcesProvider provider, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateAvatarMaskResId", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getBuddyStateAvatarMaskResId(resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", resourceSize);
        return result;
    }

    /**
     * Three values are captured and forwarded to provider.getBuddyStateDrawable in this order: the
     * boolean online flag, the UserState and the ResourceSize.
     */
    public static Drawable getBuddyStateDrawable(final ResourcesProvider provider, final boolean online, final UserState state, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateDrawable", logger.isTraceEnabled());
        Drawable result = Sync.runOnUIThread(new Sync.Func<Drawable, RuntimeException>() {
            @Override
            public Drawable apply() {
                return provider.getBuddyStateDrawable(online, state, resourceSize);
            }
        }, RuntimeException.class, profiler);
        // Worked example: with online false plus a state and a size, the three placeholders are
        // filled left to right. The line reads arg0: false, followed by the state's and the size's
        // string forms as arg1 and arg2.
        profiler.log(logger, "arg0: {}, arg1: {}, arg2: {}", online, state, resourceSize);
        return result;
    }

    /**
     * Unlike the drawable and resource-id variants, this one involves no ResourceSize. Only the
     * online flag and the state are forwarded and logged.
     */
    public static String getBuddyStateName(final ResourcesProvider provider, final boolean online, final UserState state) {
        Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateName", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return provider.getBuddyStateName(online, state);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", online, state);
        return result;
    }

    public static int getBuddyStateResId(final ResourcesProvider provider, final boolean online, final UserState state, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getBuddyStateResId", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getBuddyStateResId(online, state, resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}, arg2: {}", online, state, resourceSize);
        return result;
    }

    /**
     * The list is returned exactly as the provider produced it, since this wrapper neither copies
     * nor wraps it. Whether callers may modify it is therefore up to the provider.
     */
    public static List<String> getCountriesNames(final ResourcesProvider provider) {
        Profiler profiler = new Profiler("ResourcesProvider.getCountriesNames", logger.isTraceEnabled());
        List<String> result = Sync.runOnUIThread(new Sync.Func<List<String>, RuntimeException>() {
            @Override
            public List<String> apply() {
                return provider.getCountriesNames();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * idx is a boxed Integer and may be null. It is forwarded unchanged, with no range or null
     * check in this wrapper.
     */
    public static String getCountryCodeByIdx(final ResourcesProvider provider, final Integer idx) {
        Profiler profiler = new Profiler("ResourcesProvider.getCountryCodeByIdx", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return provider.getCountryCodeByIdx(idx);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", idx);
        return result;
    }

    /**
     * Returns Integer rather than int, so unlike the int wrappers, a null result from Sync reaches
     * the caller without any unboxing.
     */
    public static Integer getCountryIdxByCountryCode(final ResourcesProvider provider, final String countryCode) {
        Profiler profiler = new Profiler("ResourcesProvider.getCountryIdxByCountryCode", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.getCountryIdxByCountryCode(countryCode);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", countryCode);
        return result;
    }

    public static String getCountryName(final ResourcesProvider provider, final String countryCode) {
        Profiler profiler = new Profiler("ResourcesProvider.getCountryName", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return provider.getCountryName(countryCode);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", countryCode);
        return result;
    }

    /**
     * gender is a boxed Integer passed straight through. How its values map to names is decided by
     * the provider, not here.
     */
    public static String getGenderName(final ResourcesProvider provider, final Integer gender) {
        Profiler profiler = new Profiler("ResourcesProvider.getGenderName", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return provider.getGenderName(gender);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", gender);
        return result;
    }

    /**
     * Takes the avatar as a String rather than a UserProfile. Both the string and the size appear
     * in the log line, as arg0 and arg1.
     */
    public static Resource getLocalAvatarResource(final ResourcesProvider provider, final String userProfileAvatar, final ResourceSize resourceSize) {
        Profiler profiler = new Profiler("ResourcesProvider.getLocalAvatarResource", logger.isTraceEnabled());
        Resource result = Sync.runOnUIThread(new Sync.Func<Resource, RuntimeException>() {
            @Override
            public Resource apply() {
                return provider.getLocalAvatarResource(userProfileAvatar, resourceSize);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", userProfileAvatar, resourceSize);
        return result;
    }

    /**
     * The requested count is forwarded unchanged. This wrapper does not validate a zero or
     * negative value.
     */
    public static List<Integer> getNUniqueAvatarDominantColors(final ResourcesProvider provider, final int count) {
        Profiler profiler = new Profiler("ResourcesProvider.getNUniqueAvatarDominantColors", logger.isTraceEnabled());
        List<Integer> result = Sync.runOnUIThread(new Sync.Func<List<Integer>, RuntimeException>() {
            @Override
            public List<Integer> apply() {
                return provider.getNUniqueAvatarDominantColors(count);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", count);
        return result;
    }

    /**
     * Forwards to provider.hashCode(). As in the other int wrappers, the Integer result is unboxed
     * on return.
     */
    public static int hashCode(final ResourcesProvider provider) {
        Profiler profiler = new Profiler("ResourcesProvider.hashCode", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return provider.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * A static overload. Object.notify is a final instance method with no parameters, so this
     * signature with a provider parameter does not clash with it. The Func's Void type means apply
     * must return null, and nothing is returned to the caller.
     */
    public static void notify(final ResourcesProvider provider) {
        Profiler profiler = new Profiler("ResourcesProvider.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify requires the calling thread to hold the object's monitor,
                // otherwise IllegalMonitorStateException is thrown. The lock is taken inside
                // apply, so it is held by whichever thread Sync runs the Func on, not necessarily
                // the caller's.
                synchronized (provider) {
                    provider.notify();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Same shape and locking as notify, but it wakes every thread waiting on the provider's
     * monitor instead of just one.
     */
    public static void notifyAll(final ResourcesProvider provider) {
        Profiler profiler = new Profiler("ResourcesProvider.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (provider) {
                    provider.notifyAll();
                }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Returns provider.toString() as produced. No arguments are passed to profiler.log, so the
     * returned string is not among the logged values.
     */
    public static String toString(final ResourcesProvider provider) {
        Profiler profiler = new Profiler("ResourcesProvider.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return provider.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
}
