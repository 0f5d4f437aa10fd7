import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class GameCanvas extends Canvas implements Runnable {

    public final int blockSize;
    private int[] mapData;
    public static boolean fireEnabled;
    private byte dialogState;
    private int playerHp;
    private int attackPower;
    public static String noRecordText = "没有记录";
    public static String[] dialogLines;
    public static final int[][] equipStatTable = {
        { 0, 30, 0, 0, 0, 10 },
        { 0, 60, 0, 0, 0, 20 },
        { 0, 100, 0, 0, 0, 30 },
        { 3, 0, 0, 0, 0, 20 },
        { 1, 0, 0, 0, 20, 15 },
        { 1, 0, 0, 0, 30, 20 },
        { 1, 0, 0, 0, 60, 30 }
    };
    public static byte gameState;
    /**
     * Created once when the class loads and shared by all instances.
     */
    public static final Font smallFont
            = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Archive cachedData;
    public static int viewWidth, viewHeight;
    public static Actor hero;
    /**
     * Battle logic in updateSprite reads slots 1 to 6 of this array.
     */
    public static Actor[] actors = new Actor[30];
    public int mapCols, mapRows;
    public int tileWidth, tileHeight;
    public static int battleRound;
    public static String[] messageLines;
    /**
     * panels[2].state selects how defeated actors wake others in updateSprite.
     */
    public static Panel[] panels = new Panel[4];
    public static int messageRows;

    // Moves the hero (and scrolls the view) while a moving animation plays.
    private void doPlayerAction() {
        // Animation 5 moves the hero only on frames 3 to 8. Facing 1 gives direction 3, any other
        // facing 4.
        if (hero.animId == 5 && hero.frameIndex > 2 && hero.frameIndex < 9 && !hero.animationFinished) {
        	// When isInView accepts the direction, scrolling is tried first. If scrollView
        	// succeeds, the step goes through applyStep; otherwise the hero moves 2 within the
        	// view bounds.
        	if(isInView(hero.facing == 1 ? 3 : 4)) {
        		if(scrollView(hero.facing == 1 ? 3 : 4,2)) {
        			hero.applyStep(hero.facing == 1 ? 3 : 4);
        		}else {
        			hero.move(hero.facing == 1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
        		}
        	}else {
        		hero.move(hero.facing == 1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
        	}
        } else if (hero.animId == 14 && hero.frameIndex > 6) {
            battleRound = 0;
            attackPower = hero.hitCount;
            gameState = 13;
            return;
        } else if (hero.animId == 10 && (hero.frameIndex > 7 && hero.frameIndex < 18
                || hero.frameIndex > 20) && !hero.animationFinished) {
            // actionState is set before canMove, so the direction is recorded even when the step
            // is refused.
            hero.actionState = hero.facing == 1 ? (byte) 3 : 4;
        	if(canMove(hero)) {
        		if(isInView(hero.facing == 1 ? 3 : 4)) {
        			if(scrollView(hero.facing == 1 ? 3 : 4,2)) {
            			hero.applyStep(hero.facing == 1 ? 3 : 4);
            		}else {
            			hero.move(hero.facing == 1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
            		}
            	}else {
            		hero.move(hero.facing == 1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
            	}
        	}
            System.out.println(hero.frameIndex);
        } else if ((hero.animId == 14 || hero.animId == 13)
                && (hero.frameIndex > 0 && hero.frameIndex < 6) && !hero.animationFinished) {
        	if(canMove(hero)) {
        		if(isInView(hero.facing==-1 ? 3 : 4)) {
    				if(scrollView(hero.facing==-1 ? 3 : 4,2)) {
    	    			hero.applyStep(hero.facing==-1 ? 3 : 4);
    	    		}else {
    	    			hero.move(hero.facing==-1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
    	    		}
    	    	}else {
    	    		hero.move(hero.facing==-1 ? 3 : 4,0, 0, viewWidth, viewHeight, 2);
    	    	}
        	}
        } else if (hero.animId == 16) {
            if (hero.frameIndex == 4) {
            }
        } else if (hero.animId == 20) {
            tapCell(4);
        }
    }

    // Advances a visible, active actor according to its type and current animation.
	public void updateSprite(Actor actor) {
		int param;
		// Hidden or inactive actors are skipped entirely. Only indices 1, 2, 3, 7, 8 and 9 have
		// behaviour; any other index does nothing.
		if (actor.hidden || !actor.active) {
			return;
		}
		switch (actor.index) {
			case 1:
			case 3:
                 // This runs before the finished test, so the switch from 9 to 10 happens whether
                 // or not animation 9 has completed.
                 if (actor.animId == 9 && hero.animId == 7) {
                     actor.setAnimation(10);
                 }
	             if (actor.animationFinished) {
	                 // A completed animation 8 removes the actor: it becomes hidden and no longer
	                 // grounded. panels[2].state then picks how the battle continues, so actors[1]
	                 // to actors[6] and panels[2] must be non-null whenever this runs.
	                 if (actor.animId == 8) {
	                     actor.hidden = true;
	                     actor.grounded = false;
	                     if (panels[2].state == 0) {
	                         // The battle ends only when actors 1 to 6 are all hidden. The return
	                         // skips spawnItem and the actionState reset below, so the actor that
	                         // ended the battle spawns no item.
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             battleRound = 0;
	                             gameState = 4;
	                             return;
	                         } else if (actor.startX == 2) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         } else if (actor.startX == 4) {
	                             if (!actors[5].active) {
	                                 actors[5].active = true;
	                             }
	                             if (!actors[6].active) {
	                                 actors[6].active = true;
	                             }
	                         }
	                     } else if (panels[2].state == 1) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             battleRound = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (actor.startX == 2) {
	                             // In panel state 1 the mapping differs: startX 2 wakes only actor
	                             // 4, while startX 4 wakes 3, 5 and 6.
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         } else if (actor.startX == 4) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[5].active) {
	                                 actors[5].active = true;
	                             }
	                             if (!actors[6].active) {
	                                 actors[6].active = true;
	                             }
	                         }
	                     } else if (panels[2].state == 2) {
	                         // Panel state 2 has no battle-end check. Actors are woken only while
	                         // gameState is not 30, and startX 2 and 3 each wake a single actor.
	                         if (gameState != 30) {
	                             if (actor.startX == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                             } else if (actor.startX == 3) {
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             }
	                         }
	                     } else if (panels[2].state == 7) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             battleRound = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (actor.startX == 2) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         } else if (actor.startX == 4) {
	                             if (!actors[5].active) {
	                                 actors[5].active = true;
	                             }
	                             if (!actors[6].active) {
	                                 actors[6].active = true;
	                             }
	                         }
	                     } else if (panels[2].state == 9) {
	                         // Like state 2, state 9 never ends the battle here and does nothing
	                         // once gameState is 30. Each startX from 1 to 4 wakes its own set.
	                         if (gameState != 30) {
	                             if (actor.startX == 1) {
	                                 if (!actors[2].active) {
	                                     actors[2].active = true;
	                                 }
	                             } else if (actor.startX == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.startX == 3) {
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.startX == 4) {
	                                 if (!actors[5].active) {
	                                     actors[5].active = true;
	                                 }
	                                 if (!actors[6].active) {
	                                     actors[6].active = true;
	                                 }
	                             }
	                         }
	                     }
	                     // A negative lastFrame means nothing is spawned. Otherwise spawnItem runs
	                     // after the next actors were activated.
	                     int lastFrame = actor.lastFrame;
	                     if (lastFrame >= 0) {
		                    spawnItem(lastFrame, actor);
	                     }
	                 } else if (actor.animId == 7) {
	                     actor.setAnimation(3);
	                 } else if (actor.animId == 9) {
	                     
	                 } else {
	                     actor.setAnimation(0);
	                     actor.idle = false;
	                 }
	                 // After any finished animation, the move direction is reset from facing (1
	                 // gives 4, otherwise 3). The finished flag is cleared so the next completion
	                 // is detected.
	                 actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
	                 actor.animationFinished = false;
	             } else {
	                 if (actor.animId == 4 && actor.frameIndex > 0 && !actor.animationFinished) {
	                     // Walking keeps the actor at least two widths from the left edge and its
	                     // right edge inside the map. With width 24 on a 20-column, 16-wide map
	                     // (320), posX may range from 48 to 295. Actors step 3 per update, the
	                     // hero 2.
	                     if (actor.posX >= 2 * actor.width && actor.posX + actor.width < mapCols * tileWidth) {
	                         if (canMove(actor)) {
	                             actor.move(actor.actionState, 0, 0, viewWidth, viewHeight, 3);
	                         }
	                     }
	                 } else if ((actor.animId == 7 || actor.animId == 8) && actor.frameIndex > 0
	                         && actor.frameIndex < 5 && !actor.animationFinished) {
	                     actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
	                     if (actor.posX >= 2 * actor.width && actor.posX + actor.width < mapCols * tileWidth) {
	                         if (canMove(actor)) {
	                             advance(actor);
	                         }
	                     }
	                 } else if (actor.animId == 11 && (actor.frameIndex > 0 && actor.frameIndex < 5
	                         && !actor.animationFinished)) {
	                     actor.actionState = 2;
	                     // Vertical moves need a non-negative position, the horizontal centre
	                     // inside the map and the bottom edge inside the map. With width 24 and a
	                     // map width of 320, posX may go up to 307.
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 } else if (hero.animId == 10 && hero.frameIndex > 5 && fireEnabled && actor.idle) {
	                     actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 }
             	 }
                 break;
			case 2:
				if (actor.animId == 9 && hero.animId == 7) {
	                actor.setAnimation(10);
            	}
	             if (actor.animationFinished) {
	                 if (actor.animId == 8) {
	                     actor.hidden = true;
	                     actor.grounded = false;
	                     // State 3 ends the battle like states 0, 1 and 7. Unlike them, it wakes
	                     // further actors only while gameState is not 30.
	                     if (panels[2].state == 3) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             battleRound = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (gameState != 30) {
	                             if (actor.startX == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.startX == 4) {
	                                 if (!actors[5].active) {
	                                     actors[5].active = true;
	                                 }
	                                 if (!actors[6].active) {
	                                     actors[6].active = true;
	                                 }
	                             }
	                         }
	                     } else if (panels[2].state == 4) {
	                         // Panel states 4 and 8 look only at actors 1 to 4, so whether 5 and 6
	                         // are hidden does not matter here.
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden) {
	                             hero.setAnimation(0);
	                             battleRound = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (actor.startX == 2) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         }
	                     } else if (panels[2].state == 5) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden
	                                 && actors[5].hidden && actors[6].hidden) {
	                             hero.setAnimation(0);
	                             battleRound = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (gameState != 30) {
	                             if (actor.startX == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.startX == 4) {
	                                 if (!actors[5].active) {
	                                     actors[5].active = true;
	                                 }
	                                 if (!actors[6].active) {
	                                     actors[6].active = true;
	                                 }
	                             }
	                         }
	                     } else if (panels[2].state == 6) {
	                         // startX 2, 3 and 4 wake actors 3, 4 and 5 respectively, and only
	                         // while gameState is not 30.
	                         if (gameState != 30) {
	                             if (actor.startX == 2) {
	                                 if (!actors[3].active) {
	                                     actors[3].active = true;
	                                 }
	                             } else if (actor.startX == 3) {
	                                 if (!actors[4].active) {
	                                     actors[4].active = true;
	                                 }
	                             } else if (actor.startX == 4) {
	                                 if (!actors[5].active) {
	                                     actors[5].active = true;
	                                 }
	                             }
	                         }
	                     } else if (panels[2].state == 8) {
	                         if (actors[1].hidden && actors[2].hidden && actors[3].hidden && actors[4].hidden) {
	                             hero.setAnimation(0);
	                             battleRound = 0;
	    						 gameState = 4;
	    						 return;
	                         } else if (actor.startX == 2) {
	                             if (!actors[3].active) {
	                                 actors[3].active = true;
	                             }
	                             if (!actors[4].active) {
	                                 actors[4].active = true;
	                             }
	                         }
	                     }
	                     if (actor.lastFrame >= 0) {
		                    spawnItem(actor.lastFrame, actor);
	                     }
	                 } else if (actor.animId == 7) {
	                     actor.setAnimation(3);
	                 } else if (actor.animId == 9) {
	                     
	                 } else {
	                     actor.setAnimation(0);
	                     actor.idle = false;
	                 }
	                 // An actor leaving animation 10 is shifted 72 against its facing, once: with
	                 // facing 1 and posX 100 it lands at 28. The posX >= 72 test keeps the result
	                 // non-negative for facing 1. prevAnimId is cleared whether or not the shift
	                 // happened, so it never repeats.
	                 if (actor.prevAnimId == 10) {
	                     if ((actor.posX >= 72 && actor.posY >= 0)
	                             && (actor.posX + (actor.width >> 1) - 72) < mapCols * tileWidth) {
	                         param = actor.facing;
	                         actor.posX -= 72 * param;
	                     }
	                     actor.prevAnimId = 0;
	                 }
	                 actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
	                 actor.animationFinished = false;
	             } else {
	                 if (actor.animId == 4 && actor.frameIndex > 0 && !actor.animationFinished) {
	                 } else if ((actor.animId == 7 || actor.animId == 8 || actor.animId == 11) && (actor.frameIndex > 0 && actor.frameIndex < 5 && !actor.animationFinished)) {
	                     actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 } else if (actor.animId == 11 && (actor.frameIndex > 0 && actor.frameIndex < 5 && !actor.animationFinished)) {
	                     actor.actionState = 2;
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 } else if (hero.animId == 10 && hero.frameIndex > 5 && hero.frameIndex < 15 && fireEnabled && actor.idle) {
	                     actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
	                     if ((actor.posX >= 0 && actor.posY >= 0)
	                             && actor.posX + (actor.width >> 1) < mapCols * tileWidth
	                             && actor.posY + actor.height < mapRows * tileHeight) {
	                         advance(actor);
	                     }
	                 }
             	}
                break;
			case 7:
                if (actor.animationFinished) {
                    if (actor.animId == 8) {
                        actor.hidden = true;
                        actor.grounded = false;
                    } else if (actor.animId == 7) {
                        // For indices 7 and 8, a finished animation 7 moves on to 4 and wakes
                        // actor 2.
                        actor.setAnimation(4);
                        if (!actors[2].active) {
                            actors[2].active = true;
                        }
                    } else {
                        actor.setAnimation(0);
                        actor.idle = false;
                    }
                    actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
                    actor.animationFinished = false;
                } else {
                    if ((actor.animId == 7 || actor.animId == 8) && (actor.frameIndex > 0 && actor.frameIndex < 5 && !actor.animationFinished)) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if (actor.posX >= 2 * actor.width && actor.posX + actor.width < mapCols * tileWidth) {
                            advance(actor);
                        }
                    } else if ((actor.animId == 11 && (actor.frameIndex > 0 && actor.frameIndex < 7))) {
                        // Frame 4 of animation 11 opens dialog 0. dialogState and playerHp are
                        // reset, and the text is split for viewWidth minus 35 (205 for a 240-wide
                        // view). gameState 8 then takes over. Marking the animation finished sends
                        // the next update to the finished branch, which returns the actor to
                        // animation 0. The step below still runs this frame.
                        if (actor.frameIndex == 4) {
                            dialogState = 0;
                            playerHp = 0;
                            messageLines = splitText(dialogTexts[0], viewWidth - 35);
                            messageRows = messageLines.length;
                            gameState = 8;
                            actor.animationFinished = true;
                        }
                        actor.actionState = (byte) (2);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    } else if (hero.animId == 10 && (hero.frameIndex > 5 && hero.frameIndex < 15) && fireEnabled && actor.idle) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    }
                }
                break;
			case 8:
                if (actor.animationFinished) {
                    if (actor.animId == 8) {
                        actor.hidden = true;
                        actor.grounded = false;
                    } else if (actor.animId == 7) {
                        actor.setAnimation(4);
						if (!actors[2].active) {
                            actors[2].active = true;
                        }
                    } else {
                        // A finished animation 2 keeps running; only idle is cleared.
                        if (actor.animId != 2) {
                            actor.setAnimation(0);
                        }
                        actor.idle = false;
                    }
                    actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
                    actor.animationFinished = false;
                } else {
                    if ((actor.animId == 7 || actor.animId == 8) && (actor.frameIndex > 0 && actor.frameIndex < 5 && !actor.animationFinished)) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if (actor.posX >= 2 * actor.width && actor.posX + actor.width < mapCols * tileWidth) {
                            advance(actor);
                        }
                    } else if ((actor.animId == 9 && (actor.frameIndex > 0 && actor.frameIndex < 7))) {
                        // For index 8 the dialog opens at frame 5 of animation 9 rather than frame
                        // 4 of animation 11.
                        if (actor.frameIndex == 5) {
                            dialogState = 0;
                            playerHp = 0;
                            messageLines = splitText(dialogTexts[0], viewWidth - 35);
                            messageRows = messageLines.length;
                            gameState = 8;
                            actor.animationFinished = true;
                        }
                        actor.actionState = (byte) (2);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    } else if (hero.animId == 10 && fireEnabled && (hero.frameIndex > 5 && hero.frameIndex < 15) && actor.idle) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    }
                }
                break;
			case 9:
				if (actor.animationFinished) {
                    if (actor.animId == 8) {
                        actor.hidden = true;
                        actor.grounded = false;
                    } else if (actor.animId == 7) {
                        actor.setAnimation(3);
                    } else if (actor.animId == 9) {
                        
                    } else {
                        actor.setAnimation(0);
                        actor.idle = false;
                    }
                    actor.actionState = (byte) (actor.facing == 1 ? 4 : 3);
                    actor.animationFinished = false;
                } else {
                    if ((actor.animId == 7 || actor.animId == 8) && (actor.frameIndex > 0 && actor.frameIndex < 5)) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    } else if ((actor.animId == 11 && (actor.frameIndex > 0 && actor.frameIndex < 5))) {
                        actor.actionState = (byte) (2);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                        // The step runs before the dialog check, so frame 4 still moves the actor
                        // before the animation is marked finished.
                        if (actor.frameIndex == 4) {
                            dialogState = 0;
                            playerHp = 0;
                            messageLines = splitText(dialogTexts[0], viewWidth - 35);
                            messageRows = messageLines.length;
                            gameState= 8;
                            actor.animationFinished = true;
                        }
                    } else if (hero.animId == 10 && fireEnabled && (hero.frameIndex > 5 && hero.frameIndex < 15) && actor.idle) {
                        actor.actionState = (byte) (actor.facing == -1 ? 4 : 3);
                        if ((actor.posX >= 0 && actor.posY >= 0)
                                && actor.posX + (actor.width >> 1) < mapCols * tileWidth
                                && actor.posY + actor.height < mapRows * tileHeight) {
                            advance(actor);
                        }
                    }
                }
				break;
			default :
				break;
		}
	}
}
