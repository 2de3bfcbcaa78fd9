/*
 * Keeps one page-count builder per book, keyed by the OPF base URL, in a process-wide singleton.
 * obtainBuilder reuses a builder whose render config object is unchanged; otherwise it resets that
 * builder and registers a new one. releaseAll and resetAll apply releaseCache or reset to every
 * builder still alive. The map holds builders weakly, so a builder lasts only while a caller keeps
 * it.
 */
package format.epub.common.bookmodel;

import com.ixlefen.reader.engine.config.FormatRenderConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class XHtmlFileModelBuilderProducer {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile XHtmlFileModelBuilderProducer instance;

    private final Map<String, WeakReference<XHtmlFileModelBuilder>> builders;

    private XHtmlFileModelBuilderProducer() {
        builders = new HashMap<>();
    }

    public static XHtmlFileModelBuilderProducer getInstance() {
        if (instance == null) {
            synchronized (XHtmlFileModelBuilderProducer.class) {
                if (instance == null) {
                    instance = new XHtmlFileModelBuilderProducer();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the live builder for the key, and removes the entry once its builder has been
     * collected; callers hold the instance monitor.
     */
    private XHtmlFileModelBuilder getBuilder(String bookPath) {
        final WeakReference<XHtmlFileModelBuilder> ref = builders.get(bookPath);
        if (ref != null) {
            XHtmlFileModelBuilder builder = ref.get();
            if (builder != null) {
                return builder;
            }

            builders.remove(bookPath);
        }

        return null;
    }

    /**
     * Only drops cached models and calculated flags. Builders stay registered, and the map is
     * read under the instance lock.
     */
    public static void releaseAll() {
        final XHtmlFileModelBuilderProducer producer = instance;
        if (producer == null) {
            return;
        }

        synchronized (producer) {
            for (Map.Entry<String, WeakReference<XHtmlFileModelBuilder>> builderItem : producer.builders.entrySet()) {
                final XHtmlFileModelBuilder builder = builderItem.getValue().get();
                if (builder == null) {
                    continue;
                }

                builder.releaseCache();
            }
        }
    }

    /**
     * Returns null for a null OPF model.
     */
    public synchronized XHtmlFileModelBuilder obtainBuilder(OpfFileModel opfFileModel, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener, FormatRenderConfig renderConfig) {
        if (opfFileModel == null) {
            return null;
        }

        final XHtmlFileModelBuilder builder = getBuilder(opfFileModel.getBaseUrl());

        if (builder != null) {
            // updateConfig returns false when the config object is the same. The builder is then
            // pointed at the new OPF model and, if it is not marked calculated, loads its counts
            // from cache or starts counting.
            if (!builder.updateConfig(renderConfig)) {
                builder.setOpfModel(opfFileModel);
                if (!builder.isCalculated()) {
                    builder.loadPageCounts(listener);
                }
                return builder;
            } else {
                // The config changed: updateConfig already reset the builder, it is reset again
                // here, and a new builder replaces it in the map.
                builder.reset();
            }

        }

        XHtmlFileModelBuilder newBuilder = new XHtmlFileModelBuilder(renderConfig);
        newBuilder.init(opfFileModel, listener);
        // Loads counts from this book's cache file, or starts counting when the file is missing or
        // malformed.
        newBuilder.loadPageCounts(listener);
        builders.put(opfFileModel.getBaseUrl(), new WeakReference<XHtmlFileModelBuilder>(newBuilder));

        return newBuilder;
    }

    public synchronized void resetAll() {
        for (Map.Entry<String, WeakReference<XHtmlFileModelBuilder>> builderItem : builders.entrySet()) {
            final XHtmlFileModelBuilder builder = builderItem.getValue().get();
            if (builder == null) {
                continue;
            }

            builder.reset();
        }
    }

}
