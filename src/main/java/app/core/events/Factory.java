package app.core.events;

import app.article.AndroidAppUtils;

/**
 * A factory interface that creates an instance while given some parameters.
 */
public interface Factory<Instance, Param>
{
    /**
     * Factory that ignores its parameter.
     */
    public static final class ConstantFactory<Instance>
        implements
        Factory<Instance, Object>
    {
        private final Class<? extends Instance> type;

        private Instance instance = null;


        public ConstantFactory(final Class<? extends Instance> type)
        {
            this.type = type;
        }


        public ConstantFactory(final Instance instance)
        {
            // The type is the instance's runtime class; a null instance throws
            // NullPointerException here.
            this.type = (Class<? extends Instance>)instance.getClass();
            this.instance = instance;
        }


        @Override
        public final Instance create(final Object param)
        {
            return get();
        }


        public final Instance get()
        {
            // A given instance is returned on every call; otherwise each call creates a new,
            // uncached object from the type.
            return this.instance != null ? this.instance
                                         : AndroidAppUtils.createInstance(this.type);
        }
    }


    /**
     * creates an instance
     *
     * @param param the parameter(s)
     * @return a new instance
     */
    Instance create(final Param param);
}
