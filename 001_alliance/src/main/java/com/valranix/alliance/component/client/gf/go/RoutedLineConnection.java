/*
 * Builds right-angled connector routes between two rectangles as GF2DPolygon polylines that start
 * at the source attachment point and end at the target attachment point. getPolygon sorts each
 * attachment point into left, right, top or bottom center by equality with the rectangle's side
 * centers; any other point counts as a center attachment. It then calls the matching routing
 * helper. Pairs without their own helper call a helper with source and target swapped and flip the
 * vertex order with reverse. Each helper chooses a vertex count, fills the interior corners so
 * that neighbouring vertices share x or y, and writes the two endpoints last; BASIC_WIDTH sets how
 * far routes stay outside rectangle edges.
 */
package com.valranix.alliance.component.client.gf.go;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.base.geometry.GF2DRectangle;

public class RoutedLineConnection
{
/**
 * Clearance in drawing units: the distance a route steps out from a face, or passes beyond a
 * rectangle's edge, before turning. Every detour offset in the helpers is this constant.
 */
static final float BASIC_WIDTH = 30.0f;

	/**
	 * Routes from the source's right face to the target's right face. When the source lies wholly
	 * left of the target and the source y falls within the target's vertical span, a plain detour
	 * would cut through the target. The route then runs to the middle of the horizontal gap, goes
	 * vertically past the target's nearer top or bottom, runs right of the target and drops to the
	 * target y (6 vertices). The mirrored layout is solved by swapping roles; otherwise one
	 * vertical leg beyond both right edges suffices (4 vertices).
	 */
	static GF2DPolygon sourceRightTargetRight(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		// Both bounds are inclusive, so a source y lying exactly on the target's top or bottom
		// edge still takes the six-vertex detour.
		if (sourceRect.right() < targetRect.left()
			&& targetRect.bottom() >= sourcePoint.y && targetRect.top() <= sourcePoint.y)
		{
			xs = new float[6];
			ys = new float[6];

			ys[1] = sourcePoint.y;
			// Vertical leg sits halfway across the gap; e.g. source right 100 and target left 200
			// give x = 150.
			xs[1] = sourceRect.right()+((targetRect.left()-sourceRect.right())/2);

			// The target point is the target's right center, so a target y above the source y
			// means the source y is in the target's lower half; passing under target.bottom is
			// then the shorter way round.
			if (targetPoint.y < sourcePoint.y)
				ys[2] = targetRect.bottom()+BASIC_WIDTH;
			else
				ys[2] = targetRect.top()-BASIC_WIDTH;
			xs[2] = xs[1];

			ys[3] = ys[2];
			xs[3] = targetRect.right()+BASIC_WIDTH;

			ys[4] = targetPoint.y;
			xs[4] = xs[3];
		}
		else if (targetRect.right() < sourceRect.left()
			&& sourceRect.bottom() >= targetPoint.y && sourceRect.top() <= targetPoint.y)
		{
			// The swapped call meets exactly the conditions of the first branch, so the recursion
			// stops after one level; reverse puts sourcePoint back at index 0.
			result =
				reverse(sourceRightTargetRight(targetRect, targetPoint, sourceRect, sourcePoint));
				return result;
		}
		else // increase x from default
		{
			xs = new float[4];
			ys = new float[4];

			ys[1] = sourcePoint.y;
			// E.g. right edges 100 and 180 give a vertical leg at x = 210, clear of both
			// rectangles.
			xs[1] = Math.max(sourceRect.right(), targetRect.right())+BASIC_WIDTH;

			ys[2] = targetPoint.y;
			xs[2] = xs[1];
		}

		// Endpoints are written after the branch, so index 0 and the last index always hold the
		// two attachment points whatever the branch chose.
		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		// xs and ys always have the same length, so ys.length-1 is also the last index of xs.
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Mirror of sourceRightTargetRight for two left faces. The detour case needs the source wholly
	 * right of the target with the source y inside the target's vertical span. Corners are filled
	 * from the target end backwards: the target's left clearance, the pass-by height, then the gap
	 * midpoint. The opposite layout is swapped and reversed. Otherwise one vertical leg runs
	 * BASIC_WIDTH left of both left edges.
	 */
	static GF2DPolygon sourceLeftTargetLeft(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.left() > targetRect.right()
			&& targetRect.bottom() >= sourcePoint.y && targetRect.top() <= sourcePoint.y)
		{
			xs = new float[6];
			ys = new float[6];

			ys[4] = targetPoint.y;
			xs[4] = targetRect.left()-BASIC_WIDTH;

			if (targetPoint.y < sourcePoint.y)
				ys[3] = targetRect.bottom()+BASIC_WIDTH;
			else
				ys[3] = targetRect.top()-BASIC_WIDTH;
			xs[3] = xs[4];

			ys[2] = ys[3];
			// Gap midpoint measured from the source side; e.g. source left 300 and target right
			// 200 give x = 250.
			xs[2] = sourceRect.left()-((sourceRect.left()-targetRect.right())/2);

			ys[1] = sourcePoint.y;
			xs[1] = xs[2];
		}
		else if (targetRect.left() > sourceRect.right()
					&& sourceRect.bottom() >= targetPoint.y && sourceRect.top() <= targetPoint.y)
		{
			result =
				reverse(sourceLeftTargetLeft(targetRect, targetPoint, sourceRect, sourcePoint));
				return result;
		}
		else
		{
			xs = new float[4];
			ys = new float[4];

			ys[1] = sourcePoint.y;
			xs[1] = Math.min(targetRect.left(), sourceRect.left())-BASIC_WIDTH;

			ys[2] = targetPoint.y;
			xs[2] = xs[1];
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Routes between two top faces. If the source lies wholly above the target and the target x
	 * falls within the source's horizontal span, a straight rise from the target would meet the
	 * source. The route goes up from the source, sideways past the source edge facing the target,
	 * down to the middle of the vertical gap, across to the target x and down onto the target top.
	 * The reverse layout uses swap-and-reverse; otherwise both ends rise to a common line above
	 * the higher top.
	 */
	static GF2DPolygon sourceTopTargetTop(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.bottom() < targetRect.top()
			&& sourceRect.right() >= targetPoint.x && sourceRect.left() <= targetPoint.x)
		{
			xs = new float[6];
			ys = new float[6];

			xs[1] = sourcePoint.x;
			ys[1] = sourceRect.top()-BASIC_WIDTH;

			// Sidestep toward the target's side so the horizontal run to the target x does not
			// cross back over the source.
			if (sourcePoint.x < targetPoint.x)
				xs[2] = sourceRect.right()+BASIC_WIDTH;
			else
				xs[2] = sourceRect.left()-BASIC_WIDTH;
			ys[2] = ys[1];

			xs[3] = xs[2];
			// E.g. source bottom 100 and target top 160 put this horizontal run at y = 130.
			ys[3] = sourceRect.bottom()+((targetRect.top()-sourceRect.bottom())/2);

			xs[4] = targetPoint.x;
			ys[4] = ys[3];
		}
		else if (targetRect.bottom() < sourceRect.top()
					&& targetRect.right() >= sourcePoint.x && targetRect.left() <= sourcePoint.x)
		{
			result =
				reverse(sourceTopTargetTop(targetRect, targetPoint, sourceRect, sourcePoint));
				return result;
		}
		else
		{
			xs = new float[4];
			ys = new float[4];

			xs[1] = sourcePoint.x;
			// Common crossing line BASIC_WIDTH above whichever top is higher (the smaller y).
			ys[1] = Math.min(targetRect.top(), sourceRect.top())-BASIC_WIDTH;

			xs[2] = targetPoint.x;
			ys[2] = ys[1];
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Routes between two bottom faces, mirroring sourceTopTargetTop vertically. The detour applies
	 * when the source lies wholly below the target and the target x is within the source's span.
	 * The route drops below the source, steps past its side, rises to the middle of the vertical
	 * gap, crosses to the target x and rises onto the target bottom. Otherwise both ends drop to a
	 * line BASIC_WIDTH below the lower bottom.
	 */
	static GF2DPolygon sourceBottomTargetBottom(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.top() > targetRect.bottom()
			&& sourceRect.right() >= targetPoint.x && sourceRect.left() <= targetPoint.x)
		{
			xs = new float[6];
			ys = new float[6];

			ys[1] = sourceRect.bottom()+BASIC_WIDTH;
			xs[1] = sourcePoint.x;

			ys[2] = ys[1];
			if (sourcePoint.x < targetPoint.x)
				xs[2] = sourceRect.right()+BASIC_WIDTH;
			else
				xs[2] = sourceRect.left()-BASIC_WIDTH;

			// E.g. target bottom 100 and source top 160 give y = 130 for the crossing run.
			ys[3] = targetRect.bottom()+((sourceRect.top()-targetRect.bottom())/2);
			xs[3] = xs[2];

			ys[4] = ys[3];
			xs[4] = targetPoint.x;
		}
		else if (targetRect.top() > sourceRect.bottom()
					&& targetRect.right() >= sourcePoint.x && targetRect.left() <= sourcePoint.x)
		{
			result =
				reverse(sourceBottomTargetBottom(targetRect, targetPoint, sourceRect, sourcePoint));
				return result;
		}
		else
		{
			xs = new float[4];
			ys = new float[4];

			xs[1] = sourcePoint.x;
			ys[1] = Math.max(targetRect.bottom(), sourceRect.bottom())+BASIC_WIDTH;

			xs[2] = targetPoint.x;
			ys[2] = ys[1];
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Routes from the source's right face to the target's left face. With a clear gap (source
	 * right < target left) the line is straight when the y values match, or else a Z with its
	 * vertical leg at the gap midpoint. When the source reaches or passes the target's left edge,
	 * a six-vertex loop leaves right and comes back round to approach the target from its left.
	 */
	static GF2DPolygon sourceRightTargetLeft(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.right() >= targetRect.left())
		{
			xs = new float[6];
			ys = new float[6];

			// True when the source's bottom or top edge lies within the target's vertical span;
			// only then does the loop go right of both rectangles and around the target's top or
			// bottom.
			if ((sourceRect.bottom() >= targetRect.top() && sourceRect.bottom() <= targetRect.bottom())
				|| (sourceRect.top() >= targetRect.top() && sourceRect.top() <= targetRect.bottom()))
			{
				xs[1] = Math.max(sourceRect.right(), targetRect.right())+BASIC_WIDTH;

				if (sourcePoint.y < targetPoint.y)
					ys[2] = targetRect.bottom()+BASIC_WIDTH;
				else
					ys[2] = targetRect.top()-BASIC_WIDTH;
			}
			else
			{
				xs[1] = sourceRect.right()+BASIC_WIDTH;

				// Vertically separated rectangles: the crossing run uses the middle of the
				// vertical gap; e.g. source bottom 100 and target top 160 give y = 130.
				if (sourcePoint.y < targetPoint.y)
					ys[2] = sourceRect.bottom()+((targetRect.top()-sourceRect.bottom())/2);
				else
					ys[2] = targetRect.bottom()+((sourceRect.top()-targetRect.bottom())/2);
			}

			ys[1] = sourcePoint.y;
			xs[2] = xs[1];

			ys[3] = ys[2];
			xs[3] = targetRect.left()-BASIC_WIDTH;

			ys[4] = targetPoint.y;
			xs[4] = xs[3];
		}
		else
		{
			// Equal y values need no corners; the two endpoints written below form the whole line.
			if (sourcePoint.y == targetPoint.y)
			{
				xs = new float[2];
				ys = new float[2];
			}
			else
			{
				xs = new float[4];
				ys = new float[4];

				ys[1] = sourcePoint.y;
				// Z shape; e.g. source right 100 and target left 200 place the vertical leg at x =
				// 150.
				xs[1] = sourceRect.right()+((targetRect.left()-sourceRect.right())/2);

				ys[2] = targetPoint.y;
				xs[2] = xs[1];
			}
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Routes from the source's bottom face to the target's top face. If the target top lies below
	 * the source bottom, the line is straight when the x values match, or else a Z whose
	 * horizontal run is at the vertical gap midpoint. Otherwise the route drops BASIC_WIDTH below
	 * the source, moves sideways, rises above the target and comes down onto its top (6 vertices).
	 */
	static GF2DPolygon sourceBottomTargetTop(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.bottom() >= targetRect.top())
		{
			xs = new float[6];
			ys = new float[6];

			// Horizontal spans overlap (inclusive), so the sideways leg must clear both
			// rectangles. It goes right of both when the target x is not right of the source x,
			// otherwise left, and climbs above the higher top.
			if (targetRect.right() >= sourceRect.left() && targetRect.left() <= sourceRect.right())
			{
				if (targetPoint.x <= sourcePoint.x)
					xs[2] = Math.max(sourceRect.right(), targetRect.right())+BASIC_WIDTH;
				else
					xs[2] = Math.min(sourceRect.left(), targetRect.left())-BASIC_WIDTH;

				ys[3] = Math.min(sourceRect.top(), targetRect.top())-BASIC_WIDTH;
			}
			else
			{
				// No horizontal overlap: the vertical leg runs through the middle of the
				// horizontal gap on the target's side, then rises only to BASIC_WIDTH above the
				// target.
				if (targetPoint.x <= sourcePoint.x)
					xs[2] = targetRect.right()+((sourceRect.left()-targetRect.right())/2);
				else
					xs[2] = sourceRect.right()+((targetRect.left()-sourceRect.right())/2);

				ys[3] = targetRect.top()-BASIC_WIDTH;
			}

			ys[1] = sourceRect.bottom()+BASIC_WIDTH;
			xs[1] = sourcePoint.x;

			ys[2] = ys[1];
			xs[3] = xs[2];

			ys[4] = ys[3];
			xs[4] = targetPoint.x;
		}
		else
		{
			if (sourcePoint.x == targetPoint.x)
			{
				xs = new float[2];
				ys = new float[2];
			}
			else
			{
				xs = new float[4];
				ys = new float[4];

				ys[1] = sourceRect.bottom()+((targetRect.top()-sourceRect.bottom())/2);
				xs[1] = sourcePoint.x;

				ys[2] = ys[1];
				xs[2] = targetPoint.x;
			}
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Routes from the source's right face to the target's top face. When the target x is right of
	 * the source and the source y is above the target, a single corner at (target x, source y)
	 * gives an L (3 vertices). Otherwise a five-vertex route leaves right, turns vertically to a
	 * crossing height, runs to the target x and comes down onto the top.
	 */
	static GF2DPolygon sourceRightTargetTop(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.right() < targetPoint.x && sourcePoint.y < targetRect.top())
		{
			xs = new float[3];
			ys = new float[3];

			xs[1] = targetPoint.x;
			ys[1] = sourcePoint.y;
		}
		else
		{
			xs = new float[5];
			ys = new float[5];

			ys[1] = sourcePoint.y;

			// Source wholly left of the target: the turn is at the horizontal gap midpoint and the
			// crossing sits BASIC_WIDTH above the target.
			if (sourceRect.right() < targetRect.left())
			{
				xs[1] = sourceRect.right()+((targetRect.left()-sourceRect.right())/2);
				ys[2] = targetRect.top()-BASIC_WIDTH;
			}
			else
			{
				// Source above the target point: stepping BASIC_WIDTH off the source is enough;
				// otherwise the leg must pass right of both rectangles.
				if (sourcePoint.y < targetPoint.y)
					xs[1] = sourceRect.right()+BASIC_WIDTH;
				else
					xs[1] = Math.max(sourceRect.right(), targetRect.right())+BASIC_WIDTH;

				// Midpoint of the vertical gap, taken from the target side; e.g. target top 160
				// and source bottom 100 give y = 130.
				if (sourceRect.bottom() < targetRect.top())
					ys[2] = targetRect.top()-((targetRect.top()-sourceRect.bottom())/2);
				else
					ys[2] = Math.min(sourceRect.top(), targetRect.top())-BASIC_WIDTH;
			}

			xs[2] = xs[1];
			ys[3] = ys[2];

			xs[3] = targetPoint.x;
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Vertical mirror of sourceRightTargetTop, ending on the target's bottom face. The L case
	 * needs the target x right of the source and the source y below the target's bottom. Otherwise
	 * the route leaves right, turns to a crossing height below the target (or in the gap), runs to
	 * the target x and rises onto the bottom.
	 */
	static GF2DPolygon sourceRightTargetBottom(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.right() < targetPoint.x && sourcePoint.y > targetRect.bottom())
		{
			xs = new float[3];
			ys = new float[3];

			xs[1] = targetPoint.x;
			ys[1] = sourcePoint.y;
		}
		else
		{
			xs = new float[5];
			ys = new float[5];

			ys[1] = sourcePoint.y;

			if (sourceRect.right() < targetRect.left())
			{
				xs[1] = sourceRect.right()+((targetRect.left()-sourceRect.right())/2);
				ys[2] = targetRect.bottom()+BASIC_WIDTH;
			}
			else
			{
				ys[1] = sourcePoint.y;
				if (sourcePoint.y > targetPoint.y)
					xs[1] = sourceRect.right()+BASIC_WIDTH;
				else
					xs[1] = Math.max(sourceRect.right(), targetRect.right())+BASIC_WIDTH;

				// Target wholly above the source: cross in the middle of the vertical gap, e.g.
				// target bottom 100 and source top 160 give 130; otherwise cross below the lower
				// bottom.
				if (targetRect.bottom() < sourceRect.top())
					ys[2] = targetRect.bottom()+((sourceRect.top()-targetRect.bottom())/2);
				else
					ys[2] = Math.max(sourceRect.bottom(), targetRect.bottom())+BASIC_WIDTH;
			}

			xs[2] = xs[1];
			ys[3] = ys[2];

			xs[3] = targetPoint.x;
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Horizontal mirror of sourceRightTargetTop: leaves the source's left face and ends on the
	 * target's top. It uses an L when the target x is left of the source and the source y is above
	 * the target top; otherwise five vertices go left, turn vertically to a crossing height, run
	 * to the target x and drop onto the top.
	 */
	static GF2DPolygon sourceLeftTargetTop(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.left() > targetPoint.x && sourcePoint.y < targetRect.top())
		{
			xs = new float[3];
			ys = new float[3];

			xs[1] = targetPoint.x;
			ys[1] = sourcePoint.y;
		}
		else
		{
			xs = new float[5];
			ys = new float[5];

			ys[1] = sourcePoint.y;

			if (sourceRect.left() > targetRect.right())
			{
				// Gap midpoint measured from the source; e.g. source left 300 and target right 200
				// give x = 250.
				xs[1] = sourceRect.left()-((sourceRect.left()-targetRect.right())/2);
				ys[2] = targetRect.top()-BASIC_WIDTH;
			}
			else
			{
				if (sourcePoint.y < targetPoint.y)
					xs[1] = sourceRect.left()-BASIC_WIDTH;
				else
					xs[1] = Math.min(sourceRect.left(), targetRect.left())-BASIC_WIDTH;

				if (sourceRect.bottom() < targetRect.top())
					ys[2] = targetRect.top()-((targetRect.top()-sourceRect.bottom())/2);
				else
					ys[2] = Math.min(sourceRect.top(), targetRect.top())-BASIC_WIDTH;
			}

			xs[2] = xs[1];
			ys[3] = ys[2];

			xs[3] = targetPoint.x;
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Leaves the source's left face and ends on the target's bottom face. It uses an L when the
	 * target x is left of the source and the source y is below the target bottom; otherwise five
	 * vertices leave left, turn vertically to a crossing height, run to the target x and rise onto
	 * the bottom.
	 */
	static GF2DPolygon sourceLeftTargetBottom(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourceRect.left() > targetPoint.x && targetRect.bottom() < sourcePoint.y)
		{
			xs = new float[3];
			ys = new float[3];

			xs[1] = targetPoint.x;
			ys[1] = sourcePoint.y;
		}
		else
		{
			xs = new float[5];
			ys = new float[5];

			ys[1] = sourcePoint.y;

			if (sourceRect.left() > targetRect.right())
			{
				xs[1] = sourceRect.left()-((sourceRect.left()-targetRect.right())/2);
				ys[2] = targetRect.bottom()+BASIC_WIDTH;
			}
			else
			{
				// This choice compares the source y with the target rectangle's bottom edge, not
				// with the target point.
				if (sourcePoint.y > targetRect.bottom())
					xs[1] = sourceRect.left()-BASIC_WIDTH;
				else
					xs[1] = Math.min(sourceRect.left(), targetRect.left())-BASIC_WIDTH;

				// Target wholly above the source: cross in the vertical gap's middle; otherwise
				// BASIC_WIDTH below the lower bottom.
				if (targetRect.bottom() < sourceRect.top())
					ys[2] = targetRect.bottom()+((sourceRect.top()-targetRect.bottom())/2);
				else
					ys[2] = Math.max(sourceRect.bottom(), targetRect.bottom())+BASIC_WIDTH;
			}

			xs[2] = xs[1];
			ys[3] = ys[2];

			xs[3] = targetPoint.x;
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Routes from an arbitrary source point to the target's left center. When the source point is
	 * left of the target, the line is straight, a Z through the horizontal gap, or an L whose
	 * corner is directly above or below the source. When the source point is right of the target
	 * and level with it, the route loops around the top or bottom and enters from the left (5
	 * vertices). In all other cases it goes left of both rectangles and drops in (4 vertices).
	 */
	static GF2DPolygon sourceCenterTargetLeft(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourcePoint.x < targetRect.left())
		{
			if (sourcePoint.y == targetPoint.y)
			{
				xs = new float[2];
				ys = new float[2];
			}
			else if (sourceRect.right() <= targetRect.left()
						&& targetPoint.y > sourceRect.top() && targetPoint.y < sourceRect.bottom())
			{
				xs = new float[4];
				ys = new float[4];

				ys[1] = sourcePoint.y;
				xs[1] = sourceRect.right()+((targetRect.left()-sourceRect.right())/2);

				ys[2] = targetPoint.y;
				xs[2] = xs[1];
			}
			else
			{
				xs = new float[3];
				ys = new float[3];

				xs[1] = sourcePoint.x;
				ys[1] = targetPoint.y;
			}
		}
		else if (sourcePoint.x > targetRect.right()
					&& sourcePoint.y > targetRect.top() && sourcePoint.y < targetRect.bottom())
		{
			xs = new float[5];
			ys = new float[5];

			// Loop above both rectangles when the source is above the target point, otherwise
			// below both.
			if (sourcePoint.y < targetPoint.y)
				ys[1] = Math.min(sourceRect.top(), targetRect.top())-BASIC_WIDTH;
			else
				ys[1] = Math.max(sourceRect.bottom(), targetRect.bottom())+BASIC_WIDTH;

			xs[1] = sourcePoint.x;

			ys[2] = ys[1];
			xs[2] = targetRect.left()-BASIC_WIDTH;

			ys[3] = targetPoint.y;
			xs[3] = xs[2];
		}
		else
		{
			xs = new float[4];
			ys = new float[4];

			ys[1] = sourcePoint.y;
			xs[1] = Math.min(sourceRect.left(), targetRect.left())-BASIC_WIDTH;

			ys[2] = targetPoint.y;
			xs[2] = xs[1];
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Horizontal mirror of sourceCenterTargetLeft, ending at the target's right center. When the
	 * source point is right of the target: straight line, Z through the gap, or L. When it is left
	 * of the target and level with it, the route loops around and enters from the right. Otherwise
	 * one vertical leg runs BASIC_WIDTH right of both rectangles.
	 */
	static GF2DPolygon sourceCenterTargetRight(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourcePoint.x > targetRect.right())
		{
			if (targetPoint.y == sourcePoint.y)
			{
				xs = new float[2];
				ys = new float[2];
			}
			else if (sourceRect.left() >= targetRect.right()
						&& targetPoint.y > sourceRect.top() && targetPoint.y < sourceRect.bottom())
			{
				xs = new float[4];
				ys = new float[4];

				ys[1] = sourcePoint.y;
				// E.g. source left 300 and target right 200 place the vertical leg at x = 250.
				xs[1] = sourceRect.left()-((sourceRect.left()-targetRect.right())/2);

				ys[2] = targetPoint.y;
				xs[2] = xs[1];
			}
			else
			{
				xs = new float[3];
				ys = new float[3];

				xs[1] = sourcePoint.x;
				ys[1] = targetPoint.y;
			}
		}
		else if (sourcePoint.x < targetRect.left()
					&& sourcePoint.y > targetRect.top() && sourcePoint.y < targetRect.bottom())
		{
			xs = new float[5];
			ys = new float[5];

			if (sourcePoint.y < targetPoint.y)
				ys[1] = Math.min(sourceRect.top(), targetRect.top())-BASIC_WIDTH;
			else
				ys[1] = Math.max(sourceRect.bottom(), targetRect.bottom())+BASIC_WIDTH;

			xs[1] = sourcePoint.x;

			ys[2] = ys[1];
			xs[2] = targetRect.right()+BASIC_WIDTH;

			ys[3] = targetPoint.y;
			xs[3] = xs[2];
		}
		else
		{
			xs = new float[4];
			ys = new float[4];

			ys[1] = sourcePoint.y;
			xs[1] = Math.max(sourceRect.right(), targetRect.right())+BASIC_WIDTH;

			ys[2] = targetPoint.y;
			xs[2] = xs[1];
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Routes from an arbitrary source point to the target's top center. When the source point is
	 * above the target: straight line, a Z through the vertical gap, or an L turning at (target x,
	 * source y). When it is below the target and within its horizontal span, the route goes
	 * sideways past both rectangles, up over the target and down (5 vertices). Otherwise it rises
	 * above both tops and comes down.
	 */
	static GF2DPolygon sourceCenterTargetTop(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (sourcePoint.y < targetRect.top())
		{
			if (sourcePoint.x == targetPoint.x)
			{
				xs = new float[2];
				ys = new float[2];
			}
			else if (sourceRect.bottom() < targetRect.top()
						&& targetPoint.x > sourceRect.left() && targetPoint.x < sourceRect.right())
			{
				xs = new float[4];
				ys = new float[4];

				xs[1] = sourcePoint.x;
				ys[1] = sourceRect.bottom()+((targetRect.top()-sourceRect.bottom())/2);

				xs[2] = targetPoint.x;
				ys[2] = ys[1];
			}
			else
			{
				xs = new float[3];
				ys = new float[3];

				xs[1] = targetPoint.x;
				ys[1] = sourcePoint.y;
			}
		}
		else if (sourcePoint.y > targetRect.bottom()
					&& sourcePoint.x > targetRect.left() && sourcePoint.x < targetRect.right())
		{
			xs = new float[5];
			ys = new float[5];

			// Pass on the far side from the target point: left of both when the source x is
			// smaller, right of both otherwise.
			if (sourcePoint.x < targetPoint.x)
				xs[1] = Math.min(sourceRect.left(), targetRect.left())-BASIC_WIDTH;
			else
				xs[1] = Math.max(sourceRect.right(), targetRect.right())+BASIC_WIDTH;

			ys[1] = sourcePoint.y;

			xs[2] = xs[1];
			ys[2] = targetRect.top()-BASIC_WIDTH;

			xs[3] = targetPoint.x;
			ys[3] = ys[2];
		}
		else
		{
			xs = new float[4];
			ys = new float[4];

			xs[1] = sourcePoint.x;
			ys[1] = Math.min(sourceRect.top(), targetRect.top())-BASIC_WIDTH;

			xs[2] = targetPoint.x;
			ys[2] = ys[1];
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Vertical mirror of sourceCenterTargetTop, ending at the target's bottom center. Note that
	 * the first test compares the two points' y values rather than the target rectangle. A level
	 * source is handled as in the top case: straight, Z or L. A source above the target and within
	 * its span loops below it. Otherwise both drop below the lower bottom.
	 */
	static GF2DPolygon sourceCenterTargetBottom(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;

		if (targetPoint.y < sourcePoint.y)
		{
			if (targetPoint.x == sourcePoint.x)
			{
				xs = new float[2];
				ys = new float[2];
			}
			else if (targetRect.bottom() < sourceRect.top()
						&& targetPoint.x > sourceRect.left() && targetPoint.x < sourceRect.right())
			{
				xs = new float[4];
				ys = new float[4];

				xs[1] = sourcePoint.x;
				// E.g. source top 160 and target bottom 100 give a crossing at y = 130.
				ys[1] = sourceRect.top()-((sourceRect.top()-targetRect.bottom())/2);

				xs[2] = targetPoint.x;
				ys[2] = ys[1];
			}
			else
			{
				xs = new float[3];
				ys = new float[3];

				xs[1] = targetPoint.x;
				ys[1] = sourcePoint.y;
			}
		}
		else if (sourcePoint.y < targetRect.top()
					&& sourcePoint.x > targetRect.left() && sourcePoint.x < targetRect.right())
		{
			xs = new float[5];
			ys = new float[5];

			if (sourcePoint.x < targetPoint.x)
				xs[1] = Math.min(sourceRect.left(), targetRect.left())-BASIC_WIDTH;
			else
				xs[1] = Math.max(sourceRect.right(), targetRect.right())+BASIC_WIDTH;

			ys[1] = sourcePoint.y;

			xs[2] = xs[1];
			ys[2] = targetRect.bottom()+BASIC_WIDTH;

			xs[3] = targetPoint.x;
			ys[3] = ys[2];
		}
		else
		{
			xs = new float[4];
			ys = new float[4];

			xs[1] = sourcePoint.x;
			ys[1] = Math.max(sourceRect.bottom(), targetRect.bottom())+BASIC_WIDTH;

			xs[2] = targetPoint.x;
			ys[2] = ys[1];
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

	/**
	 * Routes between two arbitrary points. Matching x or y gives a straight line. Non-intersecting
	 * rectangles, where one point's coordinate falls within the other's span, get a Z through the
	 * middle of the gap. Everything else gets an L with a single corner.
	 */
	static GF2DPolygon sourceCenterTargetCenter(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		float[] xs;
		float[] ys;
		if (sourcePoint.x == targetPoint.x || sourcePoint.y == targetPoint.y)
		{
			xs = new float[2];
			ys = new float[2];
		}
		else
		{
			// Target x is within the source's horizontal span (inclusive), so the horizontal
			// crossbar goes through the vertical gap between the rectangles, on whichever side the
			// target lies.
			if (!targetRect.intersects(sourceRect)
				&& targetPoint.x >= sourceRect.left() && targetPoint.x <= sourceRect.right())
			{
				xs = new float[4];
				ys = new float[4];

				if (sourcePoint.y > targetPoint.y)
					ys[1] = targetRect.bottom()+((sourceRect.top()-targetRect.bottom())/2);
				else
					ys[1] = sourceRect.bottom()+((targetRect.top()-sourceRect.bottom())/2);
				xs[1] = sourcePoint.x;

				ys[2] = ys[1];
				xs[2] = targetPoint.x;
			}
			else if (!targetRect.intersects(sourceRect)
						&& targetPoint.y >= sourceRect.top() && targetPoint.y <= sourceRect.bottom())
			{
				xs = new float[4];
				ys = new float[4];

				if (sourcePoint.x < targetPoint.x)
					xs[1] = sourceRect.right()+((targetRect.left()-sourceRect.right())/2);
				else
					xs[1] = targetRect.right()+((sourceRect.left()-targetRect.right())/2);
				ys[1] = sourcePoint.y;

				xs[2] = xs[1];
				ys[2] = targetPoint.y;
			}
			else
			{
				xs = new float[3];
				ys = new float[3];

				// The first leg is horizontal when the x distance is the smaller; e.g. dx 20 and
				// dy 50 put the corner at (target x, source y).
				if (Math.abs(sourcePoint.x-targetPoint.x) < Math.abs(sourcePoint.y-targetPoint.y))
				{
					xs[1] = targetPoint.x;
					ys[1] = sourcePoint.y;
				}
				else
				{
					xs[1] = sourcePoint.x;
					ys[1] = targetPoint.y;
				}
			}
		}

		ys[0] = sourcePoint.y;
		xs[0] = sourcePoint.x;

		ys[ys.length-1] = targetPoint.y;
		xs[ys.length-1] = targetPoint.x;

		result = new GF2DPolygon(xs, ys, xs.length);

		return result;
	}

  // --- Reverse a polygon to be opposite directed from its current orientation
  protected static GF2DPolygon reverse(GF2DPolygon poly)
  {
    int i,j;
    // Reads poly.points from index 0 upward while writing pts from the end downward; with points
    // p0, p1, p2 this yields p2, p1, p0.
    GF2DPoint[] pts = new GF2DPoint[poly.getNumPoints()];

    i = 0;
    j = poly.getNumPoints();

    while (j-- > 0)
      pts[j] = poly.points[i++];

    return new GF2DPolygon(pts);
  }

	/**
	*	This method retrieves a line between the two rectangle sources connected at the specified points
	*
	*	@param		sourceRect																the source rectangle
	*	@param		sourcePoint															the attachment point on the source rectangle as a strict center point
	*	@param		targetRect																the target rectangle
	*	@param		targetPoint															the attachment point on the target rectangle as a strict center point
	*
	*	@return		<code>GF2DPolygon</code>									a resulting polygon in the form of a line as a routed connection from the source rect and targetRect
	*/
	public static GF2DPolygon getPolygon(GF2DRectangle sourceRect, GF2DPoint sourcePoint, GF2DRectangle targetRect, GF2DPoint targetPoint)
	{
		GF2DPolygon result;

		// Sides are found by equality with the side centers in the order left, right, top, bottom,
		// so for a zero-width rectangle a point equal to both leftCenter and rightCenter counts as
		// left. Anything matching no side, the true center included, takes the final center
		// branch.
		if (sourcePoint.equals(sourceRect.leftCenter()))
		{
			// Left-source cases without a matching helper call the helper for the target's side
			// with roles swapped and reverse its output. Right-to-left and center-to-left both
			// reach this branch that way.
			if (targetPoint.equals(targetRect.leftCenter()))
				result =
					sourceLeftTargetLeft(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.rightCenter()))
				result =
					reverse(sourceRightTargetLeft(targetRect, targetPoint, sourceRect, sourcePoint));
			else if (targetPoint.equals(targetRect.topCenter()))
				result =
					sourceLeftTargetTop(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.bottomCenter()))
				result =
					sourceLeftTargetBottom(sourceRect, sourcePoint, targetRect, targetPoint);
			else
				result =
					reverse(sourceCenterTargetLeft(targetRect, targetPoint, sourceRect, sourcePoint));
		}
		else if (sourcePoint.equals(sourceRect.rightCenter()))
		{
			// Right-source cases all have direct helpers except the center target, which reuses
			// sourceCenterTargetRight swapped.
			if (targetPoint.equals(targetRect.leftCenter()))
				result =
					sourceRightTargetLeft(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.rightCenter()))
				result =
					sourceRightTargetRight(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.topCenter()))
				result =
					sourceRightTargetTop(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.bottomCenter()))
				result =
					sourceRightTargetBottom(sourceRect, sourcePoint, targetRect, targetPoint);
			else
				result =
					reverse(sourceCenterTargetRight(targetRect, targetPoint, sourceRect, sourcePoint));
		}
		else if (sourcePoint.equals(sourceRect.topCenter()))
		{
			// Only top-to-top is direct; the other top-source cases run a helper whose source side
			// is the target's side, then reverse.
			if (targetPoint.equals(targetRect.leftCenter()))
				result =
					reverse(sourceLeftTargetTop(targetRect, targetPoint, sourceRect, sourcePoint));
			else if (targetPoint.equals(targetRect.rightCenter()))
				result =
					reverse(sourceRightTargetTop(targetRect, targetPoint, sourceRect, sourcePoint));
			else if (targetPoint.equals(targetRect.topCenter()))
				result =
					sourceTopTargetTop(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.bottomCenter()))
				result =
					reverse(sourceBottomTargetTop(targetRect, targetPoint, sourceRect, sourcePoint));
			else
				result =
					reverse(sourceCenterTargetTop(targetRect, targetPoint, sourceRect, sourcePoint));
		}
		else if (sourcePoint.equals(sourceRect.bottomCenter()))
		{
			// Bottom source: bottom-to-top and bottom-to-bottom are direct, the rest are swapped
			// and reversed.
			if (targetPoint.equals(targetRect.leftCenter()))
				result =
					reverse(sourceLeftTargetBottom(targetRect, targetPoint, sourceRect, sourcePoint));
			else if (targetPoint.equals(targetRect.rightCenter()))
				result =
					reverse(sourceRightTargetBottom(targetRect, targetPoint, sourceRect, sourcePoint));
			else if (targetPoint.equals(targetRect.topCenter()))
				result =
					sourceBottomTargetTop(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.bottomCenter()))
				result =
					sourceBottomTargetBottom(sourceRect, sourcePoint, targetRect, targetPoint);
			else
				result =
					reverse(sourceCenterTargetBottom(targetRect, targetPoint, sourceRect, sourcePoint));
		}
		else
		{
			// Center source: each target side has its own helper, and two non-side points use
			// sourceCenterTargetCenter.
			if (targetPoint.equals(targetRect.leftCenter()))
				result =
					sourceCenterTargetLeft(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.rightCenter()))
				result =
					sourceCenterTargetRight(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.topCenter()))
				result =
					sourceCenterTargetTop(sourceRect, sourcePoint, targetRect, targetPoint);
			else if (targetPoint.equals(targetRect.bottomCenter()))
				result =
					sourceCenterTargetBottom(sourceRect, sourcePoint, targetRect, targetPoint);
			else
				result =
					sourceCenterTargetCenter(sourceRect, sourcePoint, targetRect, targetPoint);
		}

		// Whatever branch ran, the polygon starts at sourcePoint and ends at targetPoint: helpers
		// put their own source first, and reverse undoes every swap.
		return result;
	}
}
