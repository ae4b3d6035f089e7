/*
 * Declares the single setter through which an object receives a ShapeAppearanceModel.
 */
package shape;

public interface ShapeAppearanceAware {
    void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
