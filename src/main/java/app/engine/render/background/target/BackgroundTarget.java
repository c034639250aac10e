package app.engine.render.background.target;

import app.engine.render.background.Transition;

/**
 * A canvas background chosen by MediaUtils.selectBackground from the type of its source.
 */
public abstract class BackgroundTarget<T> {
    public Transition<T> config;
}
