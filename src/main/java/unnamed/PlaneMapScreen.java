/*
 * Shows a scrollable world map for choosing a flight destination, then animates the flight and
 * moves the player to the chosen city. setActive(true) must come first, because it creates the
 * cursor, timer, images and scroll bounds that showMap, the key handlers, update and draw read.
 * showMap snaps the map to the player's current city; the cursor then picks a route, and update
 * scrolls the map offset posX/posY toward it. A fire press starts a flight tracked in state (1
 * choosing, 2 returning to the start view, 0 moving the sign, 3 landed), and a last fire press
 * pays travelCost and hands control back to the game.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlaneMapScreen extends BaseScreen2 {

    // 状态参数
    private int state = 1;

    /**
     * 路线表，第一个参数为城市id，第二、三个参数为x，y坐标，第四、五个参数为到达后使用的位置参数，
     * 第六个参数为路线状态，-1 表示不可前往
     */
    private int[][] routeTable = {{2, 200, 270, 10, 8, -1},
            {5, 222, 187, 4, 3, -1},
            {16, 204, 81, 16, 23, -1},
            {27, 34, 197, 6, 5, -1},
            {35, 46, 280, 16, 6, -1}};

    /**
     * Indexed by route index, not by city id, so it must stay parallel to the rows of routeTable.
     */
    private String[] cityNames = {"Лордерона", "Ага Мандер", "Талон Каунти", "肯瑞玛村", "Заоевататель роуд"};

    // 飞行点坐标
    private final int[] startPoint = {120, 160};
    // 坐标界限参数
    private int[] bounds = null;

    // 图片变量
    private Image backgroundImage = null;
    private Image overlayImage = null;
    private Image mapImage = null;
    private Image pointImage = null;
    private Image signImage = null;

    // 目标选择光标
    private Cursor cursor = null;
    /**
     * Route index of the city the player is at, set by showMap; -1 until then.
     */
    private int currentIndex = -1;

    // 坐标
    private float posX = 0.0F;
    /**
     * posX/posY are the draw offset of the map image; each route point is drawn at this offset
     * plus its table coordinates.
     */
    private float posY = 0.0F;

    // 方向向量
    private Vector2 path = null;
    // 移动速度
    private float speed = 8.0F;

    // 当前路线参数
    private float offsetX = 0.0F;
    /**
     * offsetX/offsetY hold the flight sign's position in map coordinates. They start at the
     * current city and are moved toward the destination in state 0.
     */
    private float offsetY = 0.0F;
    /**
     * Map offset that shows the current city, saved by showMap and used as the first scroll target
     * in state 2.
     */
    private Vector2 startVector = null;
    /**
     * Map offset at which the destination was in view when the flight began; state 0 scrolls back
     * toward it.
     */
    private Vector2 moveVector = null;
    /**
     * Direction from the current city's point to the destination's point, along which the sign
     * moves.
     */
    private Vector2 stepVector = null;
    /**
     * Recomputed by updateCost after every arrow key, shown on screen and charged on landing.
     */
    private int travelCost = 0;

    private GameScreen game = null;

    // 信息变量
    private FrameTimer messageTimer = null;
    private String message = null;

    public PlaneMapScreen(GameScreen game) {
        this.game = game;
    }

    /**
     * 比较两个浮点数之间的差距。
     * @param a 参数A
     * @param b 参数B
     * @param tolerance 容忍值
     */
    private static boolean isNear(float a, float b, int tolerance) {
        boolean result = false;

        // Inclusive test: with tolerance 2, the values 200 and 202 are near, while 200 and 202.5
        // are not.
        if (Math.abs(a - b) <= tolerance) {
            result = true;
        }

        return result;
    }

    /**
     * 选定飞行路线。
     * 飞行点id
     * * [][i][0] 城市id
     * * [][i][1] 飞行点x坐标
     * * [][i][2] 飞行点y坐标
     * * [][i][3] 到达位置参数
     * * [][i][4] 到达位置参数
     * * [][i][5] 状态
     * @param pointId 飞行点id
     */
    public final void showMap(int pointId) {
        // 设定坐标
        posX = 0.0F;
        posY = 0.0F;
        // 更新游标
        cursor.setValue(cursor.getMin());
        // 获取路线索引
        currentIndex = findRouteIndex(pointId);
        // 若索引不与飞行点相同，则移动到目标点
        if (!(currentIndex == cursor.getValue())) {
            // pointId is expected to be in routeTable, since the index found for it is used
            // directly as a row. When the player's city is not the cursor's first value, the map
            // is scrolled to it at once by running advanceAlongPath until it clears path, instead
            // of animating it frame by frame.
            cursor.setValue(currentIndex);
            updateTarget();
            // 直接结算状态
            speed = 8.0F;
            while (path != null) {
                advanceAlongPath();
            }
        } else {
            path = null;
        }
        // 加载参数
        state = 1;
        speed = 8.0F;
        // 获取当前索引值
        int i = currentIndex;
        // 更新相关信息参数
        offsetX = routeTable[i][1];
        offsetY = routeTable[i][2];
        startVector = new Vector2(posX, posY);
    }

    /**
     * 判断指定城镇的路线状态是否为 -1。
     */
    public final boolean isUnvisited(int townId) {
        int index;
        // 获取路线索引
        if ((index = findRouteIndex(townId)) != -1) {
            // Ids missing from the table return false, as does any route state other than -1.
            if (routeTable[index][5] == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 寻找指定城镇的路线，并返回对应的列表索引。
     */
    private int findRouteIndex(int townId) {
        for (int i = 0; i < routeTable.length; i++) {
            if (routeTable[i][0] == townId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the field itself, so writes by callers change route states directly.
     */
    public final int[][] getRouteTable() {
        return routeTable;
    }

    /**
     * Reports no point as locked, whatever pointId is.
     */
    public final boolean isLocked(int pointId) {
        return false;
    }

    /**
     * 后退。
     */
    private void stepBack() {
        // Moves to the previous route only when the cursor is not at the first one, then re-aims
        // the map scroll at it; there is no wrap-around here.
        if (!cursor.isFirst()) {
            cursor.previous();
            updateTarget();
        }
    }

    /**
     * 向前。
     */
    private void stepForward() {
        // Same as stepBack in the other direction, guarded by the end of the cursor.
        if (!cursor.isAtEnd()) {
            cursor.moveNext();
            updateTarget();
        }
    }

    /**
     * 更新目标点向量。
     */
    private void updateTarget() {
        // path is built by Vector2.direction from the selected point's screen position (map offset
        // plus table coordinates) and startPoint; advanceAlongPath stops once that point is within
        // 5 pixels of (120, 160).
        path = Vector2.direction(new Vector2(posX + routeTable[cursor.getValue()][1],
                posY + routeTable[cursor.getValue()][2]), new Vector2(startPoint[0], startPoint[1]));
    }

    /**
     * 处理按键事件，向前选择飞行点。
     */
    public final boolean pressLeft() {
        // Left and down both step forward through the routes, and only while choosing (state 1);
        // the cost is refreshed in every state.
        if (active) {
            switch (state) {
                case 1:
                    stepForward();
                    break;
                default:
                    break;
            }
            updateCost();
        }
        return false;
    }

    private void updateCost() {
        // 获取飞行的理论距离和实际费用
        Vector2 diffVector = new Vector2(posX + routeTable[cursor.getValue()][1]
                - (posX + routeTable[currentIndex][1]),
                posY + routeTable[cursor.getValue()][2] - (posY + routeTable[currentIndex][2]));
        // posX and posY cancel out, so the cost depends only on the two table points: 50 per route
        // index between them plus a fifth of their distance, truncated. Going from index 0 to
        // index 2 over a distance of 86 costs 2*50 + 17 = 117.
        travelCost = Math.abs(cursor.getValue() - currentIndex) * 50 +
                (int) (Vector2.length(diffVector.x, diffVector.y) * 0.2F);
    }

    /**
     * 处理菜单确认事件。
     */
    public final boolean pressFire() {
        if (active) {
            switch (state) {
                case 1:
                    // A flight needs a different city whose route state is not -1, enough coins in
                    // the backpack of the first screen, and a finished map scroll (path null).
                    // Without a finished scroll the press does nothing; the other failures show a
                    // message.
                    if (cursor.getValue() != currentIndex && routeTable[cursor.getValue()][5] != -1) {
                        // 若玩家拥有足够的金币，则进行状态转换
                        if (((BackpackScreen) game.screens[0]).getCount() >= travelCost) {
                            if (path == null) {
                                state = 2;
                                // moveVector remembers the destination view so the map can scroll
                                // back to it after visiting startVector.
                                moveVector = new Vector2(posX, posY);
                                path = Vector2.direction(moveVector, startVector);
                                speed = 15.0F;
                            }
                        } else {
                            showMessage("У вас есть достаточно денег!");
                        }
                    } else {
                        showMessage("Вы не можете пойти туда!");
                    }
                    break;
                case 3:
                    ((BackpackScreen) game.screens[0]).spendMoney(travelCost);
                    // Places the player in the destination city with the arrival parameters from
                    // columns 3 and 4, after the cost has been taken from the backpack.
                    game.actors[0].showCity(game.scene, 0, routeTable[cursor.getValue()][0],
                            routeTable[cursor.getValue()][3], routeTable[cursor.getValue()][4]);
                    // Deactivating releases this screen's images and cursor before game state 30
                    // is set and each non-null actor is refreshed with its current action.
                    setActive(false);
                    game.setState(30);
                    for (int i = 0; i < game.actors.length; i++) {
                        if (game.actors[i] != null) {
                            game.actors[i].refresh(game.actors[i].getAction());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * 处理按键事件，向前选择飞行点。
     */
    public final boolean pressDown() {
        if (active) {
            switch (state) {
                case 1:
                    stepForward();
                    break;
                default:
                    break;
            }
            updateCost();
        }
        return false;
    }

    /**
     * 处理按键事件，向后选择飞行点。
     */
    public final boolean pressRight() {
        if (active) {
            switch (state) {
                case 1:
                    stepBack();
                    break;
                default:
                    break;
            }
            updateCost();
        }
        return false;
    }

    /**
     * 处理按键事件，向后选择飞行点。
     */
    public final boolean pressUp() {
        if (active) {
            switch (state) {
                case 1:
                    stepBack();
                    break;
                default:
                    break;
            }
            updateCost();
        }
        return false;
    }

    /**
     * 将指定城镇的路线状态设为 2。
     *
     * @param pointId 城镇id
     */
    public final void markMap(int pointId) {
        int index;
        // Negative or unknown ids leave the table unchanged.
        if (pointId >= 0 && (index = findRouteIndex(pointId)) >= 0 && index < routeTable.length) {
            routeTable[index][5] = 2;
        }
    }

    public final void setRouteState(int index, int stateId) {
        // Out-of-range indexes are ignored without any signal.
        if (index >= 0 && index < routeTable.length) {
            routeTable[index][5] = stateId;
        }
    }

    /**
     * 处理事件。
     */
    public final boolean handleEvent(Object tag) {
        return (false);
    }

    public final void update(long frame) {
        if (active) {
            switch (state) {
                // State 0: the map keeps scrolling toward the destination view while the sign
                // steps by stepVector times speed each frame. Once both sign coordinates are
                // within 2 of the destination point, state 3 waits for fire.
                case 0:
                    advanceAlongPath();
                    if (stepVector != null) {
                        if (!isNear(routeTable[cursor.getValue()][1], offsetX, 2)
                                || !isNear(routeTable[cursor.getValue()][2], offsetY, 2)) {
                            offsetX += stepVector.x * speed;
                            offsetY += stepVector.y * speed;
                        } else {
                            state = 3;
                        }
                    }
                    return;
                // State 1: scrolls the map one step toward the selected point each frame until
                // advanceAlongPath clears path.
                case 1:
                    advanceAlongPath();
                    return;
                // State 2: moves the map offset toward startVector at speed 15 without bounds
                // checks. Within 10 pixels on both axes it switches to state 0 at speed 4, aiming
                // the scroll back at moveVector and the sign at the destination.
                case 2:
                    if (path != null) {
                        // 更新坐标
                        posX += path.x * speed;
                        posY += path.y * speed;
                        Vector2 current = new Vector2(posX, posY);
                        if (Math.abs(startVector.x - current.x) <= 10.0F
                                && Math.abs(startVector.y - current.y) <= 10.0F) {
                            path = Vector2.direction(new Vector2(posX, posY), moveVector);
                            stepVector = Vector2.direction(new Vector2(routeTable[currentIndex][1], routeTable[currentIndex][2]),
                                    new Vector2(routeTable[cursor.getValue()][1], routeTable[cursor.getValue()][2]));
                            speed = 4.0F;
                            state = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 沿着路径移动。
     */
    private boolean advanceAlongPath() {
        // Each axis moves only while the offset is still inside bounds in the direction of travel.
        // The scroll ends, clearing path and returning true, when neither axis can move, when the
        // selected point is within 5 pixels of startPoint, or when one axis has hit a bound while
        // the other is already aligned with startPoint.
        if (path != null) {
            // 若路径方向满足条件，则进行坐标更新
            if (isMovingHorizontally()) {
                posX += path.x * speed;
            }
            if (isMovingVertically()) {
                posY += path.y * speed;
            }
            // 若两者都不满足条件，则清除路径
            if (!isMovingHorizontally() && !isMovingVertically()) {
                // Returns true only when the scroll ended on this call; the callers here ignore
                // the result and test path instead.
                path = null;
                return true;
            } else {
                // 以下开始分别验证各个方向上的情况
                if (isNear(posY + routeTable[cursor.getValue()][2], startPoint[1], 5)
                        && isNear(posX + routeTable[cursor.getValue()][1], startPoint[0], 5)) {
                    path = null;
                    return true;
                }
                if ((posX >= bounds[2] || posX <= bounds[3])
                        && isNear(posY + routeTable[cursor.getValue()][2], startPoint[1], 5)) {
                    path = null;
                    return true;
                }
                if ((posY >= bounds[0] || posY <= bounds[1])
                        && isNear(posX + routeTable[cursor.getValue()][1], startPoint[0], 5)) {
                    path = null;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * bounds[0] and bounds[1] are the upper and lower vertical limits: with path.y positive the
     * offset may grow only up to bounds[0], and with it negative it may shrink only down to
     * bounds[1].
     */
    private boolean isMovingVertically() {
        return (path.y > 0.0F && posY < bounds[0]) || (path.y < 0.0F && posY > bounds[1]);
    }

    /**
     * Horizontal counterpart of isMovingVertically, using bounds[2] and bounds[3].
     */
    private boolean isMovingHorizontally() {
        return (path.x > 0.0F && posX < bounds[2]) || (path.x < 0.0F && posX > bounds[3]);
    }

    /**
     * 绘制地图。
     */
    public final void draw(Graphics g) {
        // Map content is drawn first at the scroll offset, then the frame images cover it, and the
        // destination name and cost are written on top at fixed screen positions.
        if (active) {
            g.setFont(Fonts.defaultFont);
            /* 绘制地图 */
            g.drawImage(mapImage, (int) posX, (int) posY, 0);
            /* 绘制线路 */
            if (cursor.getValue() != currentIndex) {
                // A red line joins the current and the selected city only when they differ.
                g.setColor(255, 0, 0);
                g.drawLine((int) posX + routeTable[cursor.getValue()][1], (int) posY + routeTable[cursor.getValue()][2],
                        (int) posX + routeTable[currentIndex][1], (int) posY + routeTable[currentIndex][2]);
            }
            /* 绘制飞行点 */
            for (int i = 0; i < routeTable.length; i++) {
                g.drawImage(pointImage, (int) posX + routeTable[i][1], (int) posY + routeTable[i][2], Graphics.VCENTER | Graphics.HCENTER);
            }
            /* 绘制选中飞行城市名字 */
            g.setColor(0, 255, 0);
            // The selected name is centred 18 pixels above its point on the map.
            g.drawString(cityNames[cursor.getValue()], (int) posX + routeTable[cursor.getValue()][1], (int) posY +
                    routeTable[cursor.getValue()][2] - 18, Graphics.BASELINE | Graphics.HCENTER);
            /* 绘制飞行路标 */
            g.drawImage(signImage, (int) (posX + offsetX), (int) (posY + offsetY), Graphics.VCENTER | Graphics.HCENTER);
            /* 绘制界面 */
            g.drawImage(backgroundImage, 0, 0, 0);
            g.drawImage(overlayImage, 0, game.height, Graphics.BOTTOM | Graphics.LEFT);
            /* 绘制目的地文字 */
            g.setColor(0, 255, 0);
            g.drawString(cityNames[cursor.getValue()], 70, 302, 0);
            g.drawString(travelCost + "", 200, 302, 0);
            /* 绘制信息板变量 */
            if (messageTimer.isRunning() && message != null) {
                TextBox.drawLabelBox(g, message, game.width / 2, game.height / 2, Fonts.defaultFont, 0xff8c00, 0);
                messageTimer.reset();
            }
        }
    }

    /**
     * Stores the text and starts the timer created in setActive; draw shows the box while that
     * timer runs.
     */
    private void showMessage(String msg) {
        message = msg;
        messageTimer.start(true);
    }

    public final void setActive(boolean active) {
        if (active) {
            // 初始化坐标
            posX = 0;
            posY = 0;
            cursor = new Cursor(0, routeTable.length, 0);
            messageTimer = new FrameTimer(4000L);
            try {
                backgroundImage = Image.createImage("/ResZPlane/pg0.png");
                overlayImage = Image.createImage("/ResZPlane/pg1.png");
                // 地图背景
                mapImage = Image.createImage("/mapImage/bigmap.png");
                // 飞行点
                pointImage = Image.createImage("/ResZPlane/planepoint.png");
                // 路标
                signImage = Image.createImage("/mapImage/mapsign.png");
            } catch (IOException err) {
                System.out.println("Ошибка при загрузке ресурсов карте");
                err.printStackTrace();
            }
            /* 初始化界限坐标 */
            bounds = new int[4];
            // bounds hold how far the map may scroll. For a map 400 pixels tall on a 320-pixel
            // screen, bounds[0] is 80, while bounds[1] and bounds[3] are 0.
            bounds[0] = mapImage.getHeight() - game.height;
            bounds[1] = 0;
            bounds[2] = mapImage.getWidth() - game.width;
            bounds[3] = 0;
        } else {
            // Deactivating drops every resource, so showMap must not run again until
            // setActive(true) recreates them; the key handlers, update and draw are guarded by
            // active.
            cursor = null;
            messageTimer = null;
            bounds = null;
            backgroundImage = null;
            overlayImage = null;
            mapImage = null;
            pointImage = null;
            signImage = null;
        }
        super.setActive(active);
    }

    public final boolean onItemUse(Object player, int modFlags) {
        return (false);
    }
}
