/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public interface IEntity {
    float getX();
    float getY();
    void setPosition(float pX, float pY);
    float getWidth();
    float getHeight();
    int getZIndex();
    void setZIndex(int pZIndex);
    int getTag();
    void setTag(int pTag);
    float getAlpha();
    void setAlpha(float pAlpha);
    void setColor(Color pColor);
    float getScaleX();
    float getScaleY();
    void setScale(float pScaleX, float pScaleY);

    IEntity getParent();
    void setParent(IEntity pEntity);
    boolean hasParent();
    void attachChild(IEntity pEntity);
    boolean detachChild(IEntity pEntity);
    boolean detachSelf();
    int getChildCount();
    IEntity getChildByIndex(int pIndex);
    void sortChildren();

    void registerUpdateHandler(IUpdateHandler pUpdateHandler);
    void clearUpdateHandlers();
    void registerEntityModifier(IEntityModifier pEntityModifier);
    void clearEntityModifiers();
    /**
     * Declared directly here. AndEngine's IEntity inherits this from IUpdateHandler, so an entity
     * there can also be registered as one.
     */
    void onUpdate(float pSecondsElapsed);

    void dispose();
}
