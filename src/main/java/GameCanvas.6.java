import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * hero and the actor table are static, so the AI reads them through the class rather than through
 * a canvas instance.
 */
public class GameCanvas extends Canvas implements Runnable {
    public String code = "638895";
    public static int[] colorBuffer;
    public final int blockSize;
    private int[] mapData;
    public static Image cursor;
    private Image background;
    public static int viewWidth;
    public static Actor hero;
    public static int actorCount;
    /**
     * Loops read slots 1..actorCount-1 without null checks. Those slots must be filled, and
     * actorCount must not exceed 30.
     */
    public static Actor[] actors = new Actor[30];

    // Per-frame enemy AI: turns the actor towards the hero, then advances its state machine by enemy type.
    public void updateAi(Actor actor) {
        // Hidden or inactive actors get no AI, and neither do actors with spawnX of 0 or less.
        // Such actors are not even turned toward the hero.
        if (actor.hidden || actor.spawnX <= 0 || !actor.active) {
            return;
        }
        // The half-width offsets take their signs from the hero's and the actor's facing, so the
        // comparison uses the side each one faces. An actor is flipped only when it points away
        // from the hero: facing positive while lying past the hero, or facing negative while lying
        // short of it.
        if (hero.facing > 0) {
            if (actor.facing > 0 && actor.screenX + (actor.width >> 1) - hero.screenX - (hero.width >> 1) > 0) {
                actor.flip(-actor.facing);
            } else if (actor.facing < 0 && actor.screenX - (actor.width >> 1) - hero.screenX - (hero.width >> 1) < 0) {
                actor.flip(-actor.facing);
            }
        } else if (actor.facing > 0 && actor.screenX + (actor.width >> 1) - hero.screenX + (hero.width >> 1) > 0) {
            actor.flip(-actor.facing);
        } else if (actor.facing < 0 && actor.screenX - (actor.width >> 1) - hero.screenX + (hero.width >> 1) < 0) {
            actor.flip(-actor.facing);
        }
        int animation;
        boolean matches;
        switch (actor.index) {
        case 1: {
            animation = actor.animId;
            // Animations 6–10 freeze the AI entirely for types 1, 2 and 9. No facing change is
            // undone, but no state advances and no timer counts.
            if (animation >= 6 && animation <= 10) {
                return;
            }
            animation = 1;
            // Slot 0 is never scanned, and another actor is told apart from this one only by
            // startX. Any active, idle, visible actor with a different startX sets attacking.
            // Nothing here sets it back to false; only the branches below do, so it stays set
            // across frames until one of them clears it.
            while (animation < actorCount) {
                if (actors[animation].active && actors[animation].startX != actor.startX && actors[animation].idle && !actors[animation].hidden) {
                    actor.attacking = true;
                    break;
                }
                ++animation;
            }
            actor.grounded = true;
            // grounded works as a token shared among actors. This actor keeps it only if no other
            // active actor, apart from type 7, already holds it. Two actors with the same startX
            // count as the same actor, so both could hold it at once.
            animation = 1;
            while (animation < actorCount) {
                if (actors[animation].active && actors[animation].startX != actor.startX && actors[animation].index != 7 && actors[animation].grounded) {
                    actor.grounded = false;
                    break;
                }
                ++animation;
            }
            // A grounded actor approaches when it is attacking. Otherwise it runs the state
            // machine. Every state-machine path returns, so nothing after this if runs for it.
            if (actor.grounded) {
                if (actor.attacking) {
                    // When the actor faces the same way as the hero, it first closes a vertical
                    // gap of more than 7. Only then does it step forward, and within 30 of the
                    // hero's rightEdgeX it enters state 8. attacking is cleared after the single
                    // forward step, whether or not it got close.
                    if (actor.facing == hero.facing) {
                        if (Math.abs(actor.posY - hero.posY) > 7) {
                            if (actor.posY - hero.posY < 0) {
                                moveRight(actor);
                                break;
                            }
                            moveLeft(actor);
                            break;
                        }
                        else {
                            moveForward(actor);
                            animation = actor.rightEdgeX - hero.rightEdgeX;
                            if (Math.abs(animation) < 30) {
                                setState(actor, 8);
                            }
                            actor.attacking = false;
                            break;
                        }
                    }
                    else {
                        // When the facings differ, the actor backs away while screenX is within
                        // 0..viewWidth. Once it is off that range, it drops to pose 0 and stops
                        // attacking.
                        if (actor.screenX <= viewWidth && actor.screenX >= 0) {
                            moveBackward(actor);
                            break;
                        }
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        actor.attacking = false;
                        break;
                    }
                }
                else if (actor.idle || actor.animId == 9 || actor.animId == 4) {
                    break;
                }
                else {
                    switch (actor.bankIndex) {
                    // Each counter state leaves after N+1 frames for a test of > N, because
                    // setState resets the timer to 0. For example, > 2 leaves on the 3rd frame and
                    // > 5 on the 6th.
                    case 8: {
                        if (actor.animId != 3) {
                            actor.setAnimation(3);
                        }
                        if (++actor.effectTimer > 2) {
                            setState(actor, 4);
                            return;
                        }
                        return;
                    }
                    case 0: {
                        if (++actor.effectTimer > 5) {
                            setState(actor, 1);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        if (++actor.effectTimer > 4) {
                            setState(actor, 2);
                            return;
                        }
                        return;
                    }
                    case 2: {
                        // The actor chases for 19 frames, vertical gap first, then forward. Coming
                        // within 30 on X triggers state 8. On the 20th frame it moves to state 3.
                        if (++actor.effectTimer < 20) {
                            if (Math.abs(actor.posY - hero.posY) > 7) {
                                if (actor.posY - hero.posY < 0) {
                                    moveRight(actor);
                                    return;
                                }
                                moveLeft(actor);
                                return;
                            }
                            else {
                                moveForward(actor);
                                animation = actor.rightEdgeX - hero.rightEdgeX;
                                if (Math.abs(animation) < 30) {
                                    setState(actor, 8);
                                    return;
                                }
                                return;
                            }
                        }
                        else {
                            setState(actor, 3);
                            return;
                        }
                    }
                    // Every path through this state ends in setState, so state 3 lasts exactly one
                    // frame. The timer is always 1 at the test, so the drift toward hero.posY
                    // always runs before moveForward.
                    case 3: {
                        if (++actor.effectTimer < 20) {
                            if (actor.posY - hero.posY < 0) {
                                moveRight(actor);
                            }
                            else {
                                moveLeft(actor);
                            }
                        }
                        moveForward(actor);
                        if (Math.abs(actor.rightEdgeX - hero.rightEdgeX) < 30 && Math.abs(actor.posY - hero.posY) < 7) {
                            setState(actor, 8);
                            return;
                        }
                        setState(actor, 2);
                        return;
                    }
                    // The frames with timer 1–9 retreat. The frame where the timer is exactly 10
                    // goes through resetState(actor, 3) rather than setState. Any later value
                    // switches to state 3 with a fresh timer.
                    case 4: {
                        if (++actor.effectTimer < 10) {
                            moveBackward(actor);
                            return;
                        }
                        if (actor.effectTimer < 11) {
                            resetState(actor, 3);
                            return;
                        }
                        setState(actor, 3);
                        return;
                    }
                    case 5: {
                        if (++actor.effectTimer > 4) {
                            setState(actor, 3);
                            return;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                    }
                }
            }
            else if (actor.attacking) {
                if (actor.facing == hero.facing) {
                    if (Math.abs(actor.posY - hero.posY) > 7) {
                        if (actor.posY - hero.posY < 0) {
                            moveRight(actor);
                            break;
                        }
                        moveLeft(actor);
                        break;
                    }
                    else {
                        moveForward(actor);
                        animation = actor.rightEdgeX - hero.rightEdgeX;
                        if (Math.abs(animation) < 30) {
                            setState(actor, 8);
                            actor.attacking = false;
                        }
                        break;
                    }
                }
                else {
                    if (actor.screenX <= viewWidth && actor.screenX >= 0) {
                        moveBackward(actor);
                        break;
                    }
                    if (actor.animId != 0) {
                        actor.setAnimation(0);
                    }
                    actor.attacking = false;
                    break;
                }
            }
            else {
                // Without the token, state 2 retreats instead of approaching and allows 29 frames.
                // State 3 returns to state 1 rather than 2. State 5 returns to 2, and state 8
                // moves to 4.
                if (!actor.idle && actor.animId != 9 && actor.animId != 4) {
                    switch (actor.bankIndex) {
                    case 0: {
                        if (++actor.effectTimer > 4) {
                            setState(actor, 1);
                        }
                        break;
                    }
                    case 1: {
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        if (++actor.effectTimer > 4) {
                            setState(actor, 2);
                        }
                        break;
                    }
                    case 2: {
                        if (++actor.effectTimer < 30) {
                            if (Math.abs(actor.posY - hero.posY) > 7) {
                                if (actor.posY - hero.posY < 0) {
                                    moveRight(actor);
                                    break;
                                }
                                moveLeft(actor);
                                break;
                            }
                            else {
                                moveBackward(actor);
                                break;
                            }
                        }
                        else {
                            setState(actor, 3);
                            break;
                        }
                    }
                    case 3: {
                        if (++actor.effectTimer < 20) {
                            if (actor.posY - hero.posY < 0) {
                                moveRight(actor);
                            }
                            else {
                                moveLeft(actor);
                            }
                            moveForward(actor);
                            break;
                        }
                        setState(actor, 1);
                        break;
                    }
                    case 4: {
                        if (++actor.effectTimer < 10) {
                            moveBackward(actor);
                            break;
                        }
                        if (actor.effectTimer < 11) {
                            resetState(actor, 3);
                            break;
                        }
                        setState(actor, 3);
                        break;
                    }
                    case 5: {
                        if (++actor.effectTimer > 4) {
                            setState(actor, 2);
                        }
                        break;
                    }
                    case 8: {
                        if (actor.animId != 3) {
                            actor.setAnimation(3);
                        }
                        if (++actor.effectTimer > 2) {
                            setState(actor, 4);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                    }
                }
                // This check runs every frame after the state step, even when the actor is idle,
                // and it overrides any state chosen above. Its 25-pixel range is tighter than the
                // 30 used while grounded.
                if (Math.abs(actor.rightEdgeX - hero.rightEdgeX) < 25 && Math.abs(actor.posY - hero.posY) < 7) {
                    setState(actor, 8);
                }
            }
            break;
        }
        case 2: {
            animation = actor.animId;
            if (animation >= 6 && animation <= 10) {
                return;
            }
            animation = 1;
            while (animation < actorCount) {
                matches = actors[animation].active;
                if (matches && actors[animation].startX != actor.startX) {
                    matches = actors[animation].idle;
                    if (matches && !actors[animation].hidden) {
                        actor.attacking = true;
                        break;
                    }
                }
                ++animation;
            }
            actor.grounded = true;
            // This skips the token scan for type 9 actors, which would leave grounded true.
            if (actor.index != 9) {
                animation = 1;
                while (animation < actorCount) {
                    matches = actors[animation].active;
                    if (matches && actors[animation].startX != actor.startX) {
                        matches = actors[animation].index != 7;
                        if (matches && actors[animation].grounded) {
                            actor.grounded = false;
                            break;
                        }
                    }
                    ++animation;
                }
            }
            if (actor.grounded) {
                if (actor.attacking) {
                    if (actor.facing == hero.facing) {
                        if (Math.abs(actor.posY - hero.posY) > 7) {
                            if (actor.posY - hero.posY < 0) {
                                moveRight(actor);
                                break;
                            }
                            moveLeft(actor);
                            break;
                        }
                        else {
                            moveForward(actor);
                            animation = actor.rightEdgeX - hero.rightEdgeX;
                            // When close, type 2 switches straight to pose 3 instead of entering
                            // state 8, and it does so only while grounded and attacking.
                            if (Math.abs(animation) < 25 && actor.animId != 3) {
                                actor.setAnimation(3);
                            }
                            actor.attacking = false;
                            break;
                        }
                    }
                    else {
                        if (actor.screenX <= viewWidth && actor.screenX >= 0) {
                            moveBackward(actor);
                            break;
                        }
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        actor.attacking = false;
                        break;
                    }
                }
                else if (actor.idle || actor.animId == 9 || actor.animId == 4) {
                    break;
                }
                else {
                    switch (actor.bankIndex) {
                    // Pose 2 is held for 5 frames. After that the actor moves to state 5 if the
                    // hero is not idle, and to state 4 if the hero is idle.
                    case 8: {
                        if (actor.animId != 2) {
                            actor.setAnimation(2);
                        }
                        if (++actor.effectTimer > 4) {
                            if (!hero.idle) {
                                setState(actor, 5);
                                return;
                            }
                            setState(actor, 4);
                            return;
                        }
                        return;
                    }
                    case 0: {
                        if (++actor.effectTimer > 4) {
                            setState(actor, 1);
                            return;
                        }
                        return;
                    }
                    case 1: {
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        if (++actor.effectTimer > 4) {
                            setState(actor, 2);
                            return;
                        }
                        return;
                    }
                    case 2: {
                        if (++actor.effectTimer < 20) {
                            if (Math.abs(actor.posY - hero.posY) > 7) {
                                if (actor.posY - hero.posY < 0) {
                                    moveRight(actor);
                                    return;
                                }
                                moveLeft(actor);
                                return;
                            }
                            else {
                                moveForward(actor);
                                animation = actor.rightEdgeX - hero.rightEdgeX;
                                if (Math.abs(animation) < 25) {
                                    setState(actor, 8);
                                    return;
                                }
                                return;
                            }
                        }
                        else {
                            setState(actor, 3);
                            return;
                        }
                    }
                    case 3: {
                        if (++actor.effectTimer < 20) {
                            if (actor.posY - hero.posY < 0) {
                                moveRight(actor);
                            }
                            else {
                                moveLeft(actor);
                            }
                        }
                        moveForward(actor);
                        if (Math.abs(actor.rightEdgeX - hero.rightEdgeX) < 25 && Math.abs(actor.posY - hero.posY) < 7) {
                            setState(actor, 8);
                            return;
                        }
                        setState(actor, 2);
                        return;
                    }
                    case 4: {
                        if (++actor.effectTimer < 10) {
                            moveBackward(actor);
                            return;
                        }
                        if (actor.effectTimer < 11) {
                            resetState(actor, 3);
                            return;
                        }
                        setState(actor, 3);
                        return;
                    }
                    case 5: {
                        if (++actor.effectTimer > 4) {
                            setState(actor, 3);
                            return;
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                    }
                }
            }
            else {
                if (actor.attacking) {
                    if (actor.facing == hero.facing) {
                        if (Math.abs(actor.posY - hero.posY) > 7) {
                            if (actor.posY - hero.posY < 0) {
                                moveRight(actor);
                                break;
                            }
                            moveLeft(actor);
                            break;
                        }
                        else {
                            moveForward(actor);
                            animation = actor.rightEdgeX - hero.rightEdgeX;
                            if (Math.abs(animation) < 25) {
                                if (actor.animId != 3) {
                                    actor.setAnimation(3);
                                }
                                actor.attacking = false;
                            }
                            actor.attacking = false;
                            break;
                        }
                    }
                    else {
                        if (actor.screenX <= viewWidth && actor.screenX >= 0) {
                            moveBackward(actor);
                            break;
                        }
                        if (actor.animId != 0) {
                            actor.setAnimation(0);
                        }
                        actor.attacking = false;
                        break;
                    }
                }
                else {
                    if (!actor.idle && actor.animId != 9 && actor.animId != 4) {
                        switch (actor.bankIndex) {
                        // Without the token, an idle hero sends the actor back to state 2 rather
                        // than 4.
                        case 8: {
                            if (actor.animId != 2) {
                                actor.setAnimation(2);
                            }
                            if (++actor.effectTimer > 4) {
                                if (!hero.idle) {
                                    setState(actor, 5);
                                    break;
                                }
                                setState(actor, 2);
                            }
                            break;
                        }
                        case 0: {
                            if (++actor.effectTimer > 4) {
                                setState(actor, 1);
                            }
                            break;
                        }
                        case 1: {
                            if (actor.animId != 0) {
                                actor.setAnimation(0);
                            }
                            if (++actor.effectTimer > 4) {
                                setState(actor, 2);
                            }
                            break;
                        }
                        case 2: {
                            if (++actor.effectTimer < 30) {
                                if (Math.abs(actor.posY - hero.posY) > 7) {
                                    if (actor.posY - hero.posY < 0) {
                                        moveRight(actor);
                                        break;
                                    }
                                    moveLeft(actor);
                                    break;
                                }
                                else {
                                    moveBackward(actor);
                                    break;
                                }
                            }
                            else {
                                setState(actor, 3);
                                break;
                            }
                        }
                        case 3: {
                            if (++actor.effectTimer < 20) {
                                if (actor.posY - hero.posY < 0) {
                                    moveRight(actor);
                                }
                                else {
                                    moveLeft(actor);
                                }
                                moveForward(actor);
                                break;
                            }
                            setState(actor, 1);
                            break;
                        }
                        case 4: {
                            if (++actor.effectTimer < 10) {
                                moveBackward(actor);
                                break;
                            }
                            if (actor.effectTimer < 11) {
                                resetState(actor, 3);
                                break;
                            }
                            setState(actor, 3);
                            break;
                        }
                        case 5: {
                            if (++actor.effectTimer > 4) {
                                setState(actor, 2);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                        }
                    }
                    // Same override as type 1: once within 25 on X and under 7 on Y, the actor
                    // enters state 8 whatever the step above chose.
                    if (Math.abs(actor.rightEdgeX - hero.rightEdgeX) < 25 && Math.abs(actor.posY - hero.posY) < 7) {
                        setState(actor, 8);
                    }
                }
            }
            break;
        }
        // Type 7 never takes part in the attacking or grounded scans. It runs only its state
        // machine, with a 50-pixel reach.
        case 7: {
            animation = actor.animId;
            // Types 7 and 8 skip only animations 6–8. Animations 9 and 10 still run the state
            // machine, and type 7 itself sets animation 10 in state 9.
            if (animation == 6 || animation == 7 || animation == 8) {
                return;
            }
            switch (actor.bankIndex) {
            case 0: {
                if (++actor.effectTimer > 7) {
                    setState(actor, 1);
                    break;
                }
                break;
            }
            case 1: {
                if (actor.animId != 0) {
                    actor.setAnimation(0);
                }
                if (++actor.effectTimer > 7) {
                    setState(actor, 2);
                    break;
                }
                break;
            }
            case 2: {
                if (++actor.effectTimer < 20) {
                    if (Math.abs(actor.posY - hero.posY) > 7) {
                        if (actor.posY - hero.posY < 0) {
                            moveRight(actor);
                            break;
                        }
                        moveLeft(actor);
                        break;
                    }
                    else {
                        moveForward(actor);
                        animation = actor.rightEdgeX - hero.rightEdgeX;
                        if (Math.abs(animation) < 50) {
                            setState(actor, 8);
                        }
                        break;
                    }
                }
                else {
                    setState(actor, 3);
                    break;
                }
            }
            case 3: {
                if (++actor.effectTimer < 20) {
                    if (actor.posY - hero.posY < 0) {
                        moveRight(actor);
                    }
                    else {
                        moveLeft(actor);
                    }
                }
                moveForward(actor);
                // The vertical test here allows exactly 7, unlike the strict < 7 used elsewhere.
                if (Math.abs(actor.rightEdgeX - hero.rightEdgeX) < 50) {
                    if (Math.abs(actor.posY - hero.posY) <= 7) {
                        setState(actor, 8);
                        break;
                    }
                }
                setState(actor, 2);
                break;
            }
            case 4: {
                if (++actor.effectTimer < 10) {
                    moveBackward(actor);
                    break;
                }
                setState(actor, 3);
                break;
            }
            case 5: {
                if (++actor.effectTimer > 4) {
                    setState(actor, 3);
                    break;
                }
                break;
            }
            // Pose 5 is held for 9 frames. After that the actor moves to state 5 if the hero is
            // not idle, and to state 9 if the hero is idle.
            case 8: {
                if (actor.animId != 5) {
                    actor.setAnimation(5);
                }
                if (++actor.effectTimer > 8) {
                    if (!hero.idle) {
                        setState(actor, 5);
                    }
                    else {
                        setState(actor, 9);
                    }
                }
                break;
            }
            case 9: {
                // Pose 10 is held for 10 frames, then the actor moves to state 4. After that it
                // retreats for 9 frames and comes back through state 3.
                if (actor.animId != 10) {
                    actor.setAnimation(10);
                }
                if (++actor.effectTimer > 9) {
                    setState(actor, 4);
                    break;
                }
                break;
            }
            default:
                break;
            }
            break;
        }
        // Type 8 cycles 0→1→2⇄3. When close, state 3 leads to 5 and then 0. State 8 leads to 6 or
        // 9, 9 leads to 4, 4 leads to 7, and 7 leads back to 3. It has a 65-pixel reach.
        case 8: {
            animation = actor.animId;
            if (animation == 6 || animation == 7 || animation == 8) {
                return;
            }
            switch (actor.bankIndex) {
            case 0: {
                if (++actor.effectTimer > 4) {
                    setState(actor, 1);
                    break;
                }
                break;
            }
            case 1: {
                if (actor.animId != 0) {
                    actor.setAnimation(0);
                }
                if (++actor.effectTimer > 7) {
                    setState(actor, 2);
                    break;
                }
                break;
            }
            case 2: {
                if (++actor.effectTimer < 20) {
                    if (Math.abs(actor.posY - hero.posY) > 7) {
                        if (actor.posY - hero.posY < 0) {
                            moveRight(actor);
                            break;
                        }
                        moveLeft(actor);
                        break;
                    }
                    else {
                        moveForward(actor);
                        animation = actor.rightEdgeX - hero.rightEdgeX;
                        if (Math.abs(animation) < 65) {
                            setState(actor, 8);
                        }
                        break;
                    }
                }
                else {
                    setState(actor, 3);
                    break;
                }
            }
            case 3: {
                if (++actor.effectTimer < 20) {
                    if (actor.posY - hero.posY < 0) {
                        moveRight(actor);
                    }
                    else {
                        moveLeft(actor);
                    }
                }
                moveForward(actor);
                // When close, this type goes to state 5, a 6-frame pause that drops back to state
                // 0, instead of state 8.
                if (Math.abs(actor.rightEdgeX - hero.rightEdgeX) < 65) {
                    if (Math.abs(actor.posY - hero.posY) < 7) {
                        setState(actor, 5);
                        break;
                    }
                }
                setState(actor, 2);
                break;
            }
            case 4: {
                if (++actor.effectTimer < 10) {
                    moveBackward(actor);
                    break;
                }
                setState(actor, 7);
                break;
            }
            case 5: {
                if (++actor.effectTimer > 5) {
                    setState(actor, 0);
                    break;
                }
                break;
            }
            case 6: {
                // The frames 1–8 move forward. After that, each frame increments the timer twice.
                // On frame 9 the timer goes 9 then 10, so pose 3 is set. On frame 10 it goes 11
                // then 12, which leads to state 1. Pose 3 therefore lasts one frame.
                if (++actor.effectTimer < 9) {
                    moveForward(actor);
                    break;
                }
                if (++actor.effectTimer < 11) {
                    if (actor.animId != 3) {
                        actor.setAnimation(3);
                    }
                    break;
                }
                setState(actor, 1);
                break;
            }
            case 7: {
                // The frames 1–5 retreat. On frame 6 the timer goes 6 then 7, which is below 8, so
                // pose 3 is set. On frame 7 it goes 8 then 9, which leads to state 3.
                if (++actor.effectTimer < 6) {
                    moveBackward(actor);
                    break;
                }
                if (++actor.effectTimer < 8) {
                    if (actor.animId != 3) {
                        actor.setAnimation(3);
                    }
                    break;
                }
                setState(actor, 3);
                break;
            }
            // Pose 4 is held for 5 frames. A hero who is not idle sends the actor into the forward
            // rush of state 6. An idle hero sends it into state 9.
            case 8: {
                if (actor.animId != 4) {
                    actor.setAnimation(4);
                }
                if (++actor.effectTimer > 4) {
                    if (!hero.idle) {
                        setState(actor, 6);
                    }
                    else {
                        setState(actor, 9);
                    }
                }
                break;
            }
            case 9: {
                if (actor.animId != 5) {
                    actor.setAnimation(5);
                }
                if (++actor.effectTimer > 9) {
                    setState(actor, 4);
                    break;
                }
                break;
            }
            default:
                break;
            }
            break;
        }
        case 9: {
            animation = actor.animId;
            if (animation >= 6 && animation <= 10) {
                return;
            }
            switch (actor.bankIndex) {
            case 0: {
                if (++actor.effectTimer > 4) {
                    setState(actor, 1);
                    break;
                }
                break;
            }
            case 1: {
                // Here the timer is read before it is incremented. Values 0–5 hold pose 0. On the
                // first frame with a value of 6–9 while the pose is still 0, pose 5 is set and
                // spawnItem runs. The animId == 0 test keeps this to one spawn per state visit, as
                // long as setAnimation(5) changes animId.
                if (actor.effectTimer < 6) {
                    if (actor.animId != 0) {
                        actor.setAnimation(0);
                    }
                }
                else if (actor.effectTimer < 10 && actor.animId == 0) {
                    actor.setAnimation(5);
                    spawnItem(200, actor);
                }
                // The timer exceeds 17 on the 18th frame of this state, and the actor then moves
                // to state 2.
                if (++actor.effectTimer > 17) {
                    setState(actor, 2);
                    break;
                }
                break;
            }
            case 2: {
                if (++actor.effectTimer < 20) {
                    if (Math.abs(actor.posY - hero.posY) > 7) {
                        if (actor.posY - hero.posY < 0) {
                            moveRight(actor);
                            break;
                        }
                        moveLeft(actor);
                        break;
                    }
                    else {
                        moveForward(actor);
                        animation = actor.rightEdgeX - hero.rightEdgeX;
                        if (Math.abs(animation) < 65) {
                            setState(actor, 8);
                        }
                        break;
                    }
                }
                else {
                    setState(actor, 3);
                    break;
                }
            }
            case 3: {
                if (++actor.effectTimer < 20) {
                    if (actor.posY - hero.posY < 0) {
                        moveRight(actor);
                    }
                    else {
                        moveLeft(actor);
                    }
                }
                moveForward(actor);
                if (Math.abs(actor.rightEdgeX - hero.rightEdgeX) < 65) {
                    if (Math.abs(actor.posY - hero.posY) < 7) {
                        setState(actor, 5);
                        break;
                    }
                }
                setState(actor, 2);
                break;
            }
            case 4: {
                if (++actor.effectTimer < 10) {
                    moveBackward(actor);
                    break;
                }
                setState(actor, 7);
                break;
            }
            case 5: {
                if (++actor.effectTimer > 5) {
                    setState(actor, 0);
                    break;
                }
                break;
            }
            case 6: {
                // Same double increment as type 8, but the limit is 17. Frames 1–8 move forward.
                // On frames 9–12 the timer goes 9/10, 11/12, 13/14 and 15/16, and pose 3 is held.
                // On frame 13 it reaches 17/18 and the actor moves to state 1.
                if (++actor.effectTimer < 9) {
                    moveForward(actor);
                    break;
                }
                if (++actor.effectTimer < 17) {
                    if (actor.animId != 3) {
                        actor.setAnimation(3);
                    }
                    break;
                }
                setState(actor, 1);
                break;
            }
            case 7: {
                if (++actor.effectTimer < 6) {
                    moveBackward(actor);
                    break;
                }
                if (++actor.effectTimer < 8) {
                    if (actor.animId != 3) {
                        actor.setAnimation(3);
                    }
                    break;
                }
                setState(actor, 3);
                break;
            }
            // This is the reverse of type 8: a hero who is not idle leads to state 9, and an idle
            // hero leads to the rush of state 6.
            case 8: {
                if (actor.animId != 2) {
                    actor.setAnimation(2);
                }
                if (++actor.effectTimer > 4) {
                    if (!hero.idle) {
                        setState(actor, 9);
                    }
                    else {
                        setState(actor, 6);
                    }
                }
                break;
            }
            // Pose 3 is held for 10 frames, then the actor moves to state 4. That retreats for 9
            // frames and then moves to state 7.
            case 9: {
                if (actor.animId != 3) {
                    actor.setAnimation(3);
                }
                if (++actor.effectTimer > 9) {
                    setState(actor, 4);
                    break;
                }
                break;
            }
            default:
                break;
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * This is the only place that changes state in this file, apart from resetState. Zeroing the
     * timer makes every state count its frames from 1 on its first update.
     */
    private void setState(Actor actor, int state) {
        actor.bankIndex = state;
        actor.effectTimer = 0;
    }
}
