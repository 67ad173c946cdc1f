/*
 * Runs one spell: logic() is polled each frame until isDead. Kind 0 heals every sheep, kind 1
 * fires level targeted effects three frames apart, and kind 2 freezes enemies; kinds 0 and 2
 * finish in one call.
 */
package reo.com;

public class Magic {
	int kind;
	int level;
	int timer;
	int count;
	boolean isDead;
	
	Magic(int kind, int level){
		this.kind = kind;
		this.level = level;
	}
	
	void logic(){
		if(isDead) return;
		switch(kind){
			case 0:
				logic0();
				break;
			case 1:
				logic1();
				break;
			case 2:
				logic2();
				break;
		}
	}
	
	//恢复所有羊群
	void logic0(){
		for(int i = 0; i < Main.sheep.size(); i++){
			Sheep s = (Sheep)Main.sheep.elementAt(i);
			s.getHeal(20 * level);
			Effect e = new Effect(s.x, s.y, 1, s);
			Main.effect.addElement(e);
		}
		if(Main.sheep.size() > 0) Main.addSoundEffect(Main.magicSound[1]);
		isDead = true;
	}
	
	//每3帧向随机一个敌人放一次，共level次
	void logic1(){
		// Shots fire when timer is 1, 4, 7 and so on, so level 3 ends on call 7, and at least one
		// shot always fires.
		timer++;
		if(timer % 3 == 1){
			count++;
			Effect ee;
			if(Main.enemy.size() > 0){
				Enemy e = (Enemy)Main.enemy.elementAt((Main.rdm.nextInt() >>> 1) % Main.enemy.size());
				ee = new Effect(Main.herox, Main.heroy-20*Main.scale, 2, e);
			}
			else ee = new Effect(Main.herox, Main.heroy-20*Main.scale, 2);
			Main.effect.addElement(ee);
			Main.addSoundEffect(Main.magicSound[2]);
		}
		if(count >= level) isDead = true;
	}
	
	//冰冻术
	void logic2(){
		boolean isIce = false;
		for(int i = 0; i < Main.enemy.size(); i++){
			Enemy e = (Enemy)Main.enemy.elementAt(i);
			if(e.kind == 3 || e.kind == 6 || e.action == e.DEAD) continue;
			// For level 2 this gives 3000; kinds 3 and 6 and dying enemies are skipped.
			e.frozenTime = 1000 * level + 1000;
			Main.effect.addElement(new Effect(e.x, e.y, 3, e));
			isIce = true;
		}
		if(isIce) Main.addSoundEffect(Main.magicSound[4]);
		isDead = true;
	}
}
