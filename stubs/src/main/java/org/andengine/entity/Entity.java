/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

/** A node of the entity tree: position, size, z-order, children, tags, modifiers and update handlers. */
public class Entity implements IEntity {
    protected float mX, mY, mWidth, mHeight;
    private int mZIndex, mTag = -1;
    private float mAlpha = 1, mScaleX = 1, mScaleY = 1;
    private Color mColor = Color.WHITE;
    private boolean mDisposed;
    private IEntity mParent;
    private final ArrayList<IEntity> mChildren = new ArrayList<>();
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<>();

    public Entity() {
    }

    public Entity(final float pX, final float pY) {
        mX = pX;
        mY = pY;
    }

    public float getX() { return mX; }
    public float getY() { return mY; }
    public void setPosition(final float pX, final float pY) { mX = pX; mY = pY; }
    public float getWidth() { return mWidth; }
    public float getHeight() { return mHeight; }
    public int getZIndex() { return mZIndex; }
    public void setZIndex(final int pZIndex) { mZIndex = pZIndex; }
    public int getTag() { return mTag; }
    public void setTag(final int pTag) { mTag = pTag; }
    public float getAlpha() { return mAlpha; }
    public void setAlpha(final float pAlpha) { mAlpha = pAlpha; }
    public void setColor(final Color pColor) { mColor = pColor; }
    public float getScaleX() { return mScaleX; }
    public float getScaleY() { return mScaleY; }
    public void setScale(final float pScaleX, final float pScaleY) { mScaleX = pScaleX; mScaleY = pScaleY; }

    /** Blending is a rendering matter: nothing is drawn here. */
    public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
    }

    /** The position in scene coordinates: this entity's position plus its parents'. */
    public float getSceneX() { return mX + (mParent instanceof Entity ? ((Entity) mParent).getSceneX() : 0); }
    public float getSceneY() { return mY + (mParent instanceof Entity ? ((Entity) mParent).getSceneY() : 0); }

    /**
     * The hit test uses the unscaled box at the scene position and has no rotation. AndEngine's
     * shapes test the box after scale and rotation, so a scaled sprite is hit differently here.
     */
    public boolean contains(final float pX, final float pY) {
        final float x = getSceneX(), y = getSceneY();
        return pX >= x && pX < x + mWidth && pY >= y && pY < y + mHeight;
    }

    public IEntity getParent() { return mParent; }
    public void setParent(final IEntity pEntity) { mParent = pEntity; }
    public boolean hasParent() { return mParent != null; }

    public void attachChild(final IEntity pEntity) {
        if (pEntity.hasParent()) {
            throw new IllegalStateException("pEntity already has a parent!");
        }
        mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    public boolean detachChild(final IEntity pEntity) {
        final boolean removed = mChildren.remove(pEntity);
        if (removed) pEntity.setParent(null);
        return removed;
    }

    public boolean detachSelf() {
        return mParent != null && mParent.detachChild(this);
    }

    public int getChildCount() { return mChildren.size(); }
    public IEntity getChildByIndex(final int pIndex) { return mChildren.get(pIndex); }

    public void sortChildren() {
        Collections.sort(mChildren, (a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }
    public void clearUpdateHandlers() { mUpdateHandlers.clear(); }
    public void registerEntityModifier(final IEntityModifier pEntityModifier) { mEntityModifiers.add(pEntityModifier); }
    public void clearEntityModifiers() { mEntityModifiers.clear(); }

    /** Runs this entity's modifiers (dropping finished ones), its update handlers, then its children's. */
    public void onUpdate(final float pSecondsElapsed) {
        for (IEntityModifier modifier : new ArrayList<>(mEntityModifiers)) {
            modifier.onUpdate(pSecondsElapsed, this);
            if (modifier.isFinished()) mEntityModifiers.remove(modifier);
        }
        for (IUpdateHandler handler : new ArrayList<>(mUpdateHandlers)) {
            handler.onUpdate(pSecondsElapsed);
        }
        for (IEntity child : new ArrayList<>(mChildren)) {
            child.onUpdate(pSecondsElapsed);
        }
    }

    public void dispose() {
        if (mDisposed) throw new IllegalStateException("Entity already disposed!");
        mDisposed = true;
    }
}
