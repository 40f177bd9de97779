package unnamed;

/**
 * One-shot effects at a map point (Enemy's boss stagger). The effect is action effectId of the
 * first effect sheet, played once by an AnimSprite added to the map's sprite list.
 */
public final class Renderer {
	public static void draw(SpriteList layer, int effectId, int x, int y) {
		final AnimSprite effect = new AnimSprite(Settings.effectNames[0], effectId, 1);
		effect.posX = x;
		effect.posY = y;
		effect.playing = true;
		layer.add(effect);
	}
}
