package app.zendenex.claim;

import java.util.ArrayList;

import sgn.zendenex.InputUtils;
import sgn.zendenex.pojo.claim.ClaimPointItem;

/**
 * One list entry: either a group header or a claim row, told apart by type. claim holds a
 * ClaimGroup for headers and a Claim for rows.
 */
public class ClaimRow implements Cloneable{
  public boolean expanded = false;
  public Object claim;
  public int type;
  public boolean  setwiseSelected = false;
  public ArrayList<ClaimPointItem> points = new ArrayList<>();
  public String name;

  public ClaimRow(Object claim, int type, String name) {
    this.claim = claim;
    this.type = type;
    this.name = name;
    this.points.clear();
  }

  public int  pointCount() {
    if (InputUtils.isEmptyList(points)) {
      return 0;
    }
    return points.size();
  }

  /**
   * Adds a zero point, up to 50 points. Removing the last point also clears the setwise selection;
   * removing from a longer list keeps it.
   */
  public void updatePoints(boolean create) {
    if (create) {
      if (pointCount() < 50) {
        points.add(new ClaimPointItem(0));
      }
    } else {
      if (pointCount() > 0) {
        points.remove(points.size() -1);
        if (pointCount() != 0) {
          return;
        }
      }
      setwiseSelected = false;
      points.clear();
    }
  }

  public int getType() {
    return type;
  }

  /**
   * Selecting starts with exactly one zero point; deselecting drops all points.
   */
  public void setSetwise(boolean b) {
    this.setwiseSelected = b;
    if (b == true){
      points.clear();
      points.add(new ClaimPointItem(0));
    } else {
      points.clear();
    }
  }

  public void toggleExpanded() {
    if (this.type != 1) {
      return;
    }
    this.expanded = !this.expanded;
  }

  /**
   * Shallow clone: the copy shares the claim object and the points list.
   */
  @Override protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
